// Stand-in for the app's backend at ServerConfig.BASE_URL: the in-memory state of BackendServer,
// read from stubs/backend/data.json (field names as in that file).
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the backend knows: accounts, companies (with their remaining terminal quota), usage
 * scenarios, materials, programs (which keep materials in use), registered terminals, and the free
 * terminal codes and beacons that registration and replacement take from and give back to.
 */
class BackendData {

    static class Account {
        int userId;
        String phone;
        String password;
        String userName;
        int roleId;
        String roleName;
        /** File name under the image path. */
        String picUrl;
        /** 1 = no right to audit materials. */
        int approveFlag;
        /** 1 = no right to delete materials. */
        int delFlag;
        /** The companies this account works for; the first one is current after login. */
        List<Integer> companyIds = new ArrayList<>();
    }

    static class Company {
        int cropId;
        int parentCropId;
        String cropName;
        /** Remaining number of terminal codes that may still be registered. */
        int terAmount;
    }

    static class Scenario {
        int id;
        String name;
    }

    static class Material {
        int id;
        int cropId;
        /** 0 pending, 1 passed, 2 rejected. */
        int status;
        String resName;
        String mediaType;
        /** File name under the image path. */
        String file;
        String createBy;
        String createTime;
    }

    static class Program {
        int id;
        int cropId;
        String name;
        List<Integer> materialIds = new ArrayList<>();
    }

    static class Screen {
        String terCode;
        String terName;
    }

    static class Beacon {
        String beaCode;
        long rid;
        String extenalId;
        String major;
        String minor;
        String uuid;
    }

    static class Terminal {
        int id;
        int cropId;
        int scenario;
        String province;
        String city;
        String district;
        String address;
        double longitude;
        double latitude;
        /** One screen, or two (upper, lower) for a T-type terminal. */
        List<Screen> screens = new ArrayList<>();
        /** null when no beacon is bound. */
        Beacon beacon;
    }

    List<Account> accounts = new ArrayList<>();
    List<Company> companies = new ArrayList<>();
    List<Scenario> scenarios = new ArrayList<>();
    List<Material> materials = new ArrayList<>();
    List<Program> programs = new ArrayList<>();
    List<Terminal> terminals = new ArrayList<>();
    List<String> freeTerminalCodes = new ArrayList<>();
    List<Beacon> freeBeacons = new ArrayList<>();

    static BackendData load(File file) throws IOException {
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, BackendData.class);
    }

    Account accountByPhone(String phone) {
        for (Account a : accounts) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    Account accountById(int userId) {
        for (Account a : accounts) {
            if (a.userId == userId) {
                return a;
            }
        }
        return null;
    }

    Company company(int cropId) {
        for (Company c : companies) {
            if (c.cropId == cropId) {
                return c;
            }
        }
        return null;
    }

    Scenario scenario(int id) {
        for (Scenario s : scenarios) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Material material(int id) {
        for (Material m : materials) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** A material is in use while a program shows it. */
    boolean inUse(Material material) {
        for (Program p : programs) {
            if (p.materialIds.contains(material.id)) {
                return true;
            }
        }
        return false;
    }

    Terminal terminalByCode(String terCode) {
        for (Terminal t : terminals) {
            for (Screen s : t.screens) {
                if (s.terCode.equals(terCode)) {
                    return t;
                }
            }
        }
        return null;
    }

    Terminal terminalByBeacon(String extenalId) {
        for (Terminal t : terminals) {
            if (t.beacon != null && t.beacon.extenalId.equalsIgnoreCase(extenalId)) {
                return t;
            }
        }
        return null;
    }

    Beacon freeBeacon(String extenalId) {
        for (Beacon b : freeBeacons) {
            if (b.extenalId.equalsIgnoreCase(extenalId)) {
                return b;
            }
        }
        return null;
    }

    int terminalCodeCount(int cropId) {
        int count = 0;
        for (Terminal t : terminals) {
            if (t.cropId == cropId) {
                count += t.screens.size();
            }
        }
        return count;
    }

    int nextTerminalId() {
        int max = 0;
        for (Terminal t : terminals) {
            max = Math.max(max, t.id);
        }
        return max + 1;
    }
}

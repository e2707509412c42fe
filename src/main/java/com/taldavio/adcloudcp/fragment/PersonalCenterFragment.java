/*
 * Displays the name and avatar of the user held in UserInfo, three counters, a message badge and a
 * two-row menu. Two requests, personal-center statistics and the material-check count, are issued
 * from onCreateView, from a pull-down refresh and from each CompanyEvent on the default EventBus,
 * each time with the cropId then stored in UserInfo. onSuccess routes each reply by its request
 * code into the views. The message icon and the first menu row open their screens only when both
 * the user status and the company status are 0. Gallery and camera helpers feed onActivityResult,
 * which can put a picked image into the avatar view.
 */
package com.taldavio.adcloudcp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.activity.MessageActivity;
import com.taldavio.adcloudcp.event.CompanyEvent;
import com.taldavio.adcloudcp.util.ImageLoaderUtil;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.taldavio.adcloudcp.util.TokenUtil;
import com.taldavio.adcloudcp.view.CircleImageView;
import com.taldavio.adcloudcp.view.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes passed to request() and switched on in onSuccess; the two values must differ
	 * so each reply reaches its own branch.
	 */
	public static final int REQUEST_PERSONAL_CENTER = 102;
	
	public static final int REQUEST_MATERIAL_CHECK = 103;


	public static TextView sHeaderTextView;
	private ImageView msgImageView;
	private TextView msgNumTextView;
	private PullToRefreshScrollView refreshScrollView;
	 /**
	  * Request code for the gallery pick, compared against requestCode in onActivityResult;
	  * REQUEST_CAPTURE_IMAGE plays the same role for the camera.
	  */
	 public static int REQUEST_PICK_IMAGE = 0X01;
	    public static int REQUEST_CAPTURE_IMAGE = 100;
	private CircleImageView avatarImageView;
	private TextView nameTextView;
	public TextView terminalNumTextView;//终端数量
	public TextView materialNumTextView;//素材审核数量
	public TextView programNumTextView;//节目数量
	
	private NoScrollListView otherListView;
	public Uri selectedImageUri=null;

	/**
	 * iconIds, itemTitles and itemActivities are parallel arrays, with index i of each describing
	 * one menu row. buildItemList walks iconIds.length, so the other two arrays need at least as
	 * many entries.
	 */
	private int[] iconIds = new int[] { R.mipmap.sucaishenhe_gray,
			R.mipmap.banbenxinxi };
	private String[] itemTitles = new String[] { "素材审核", "版本信息" };
	/**
	 * These strings are used as intent actions, not component names, so each resolves only to an
	 * activity that declares that action. With no match, startActivity throws
	 * ActivityNotFoundException.
	 */
	private String[] itemActivities = new String[] {
			"com.taldavio.adcloudcp.activity.MaterialReviewActivity",
			"com.taldavio.adcloudcp.activity.PersonalCenterActivity" };

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// 注册
		EventBus eventBus=EventBus.getDefault();
		// The guard keeps a repeated attach from registering this subscriber twice.
		if(!eventBus.isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center, null);

		initViews(view);
		// Both requests read cropId from UserInfo at this moment, so they use whatever company was
		// last saved there.
		requestPersonalCenter(AdCloudApplication.getInstance().getUserInfo().cropId);
		requestMaterialCheck(AdCloudApplication.getInstance().getUserInfo().cropId);//获取素材审核的数量
		return view;
	}

	public void initViews(View view) {
		msgImageView = (ImageView) view.findViewById(R.id.img_msg);
		msgImageView.setOnClickListener(this);

		msgNumTextView = (TextView) view.findViewById(R.id.tv_msgnum);

		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pullToRefreshScrollView);
		
		// Only the pull-down direction does any work; pulling up does nothing.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The view only serves to defer the work by 500 ms. onRefreshComplete runs as soon
				// as both requests are issued, not when their replies reach onSuccess.
				msgNumTextView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						requestMaterialCheck(AdCloudApplication.getInstance().getUserInfo().cropId);
						requestPersonalCenter(AdCloudApplication.getInstance().getUserInfo().cropId);
						refreshScrollView.onRefreshComplete();
					}
				}, 500);

			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});

		avatarImageView = (CircleImageView) view
				.findViewById(R.id.personal_center_cv);

		nameTextView = (TextView) view.findViewById(R.id.personname_tv);
		terminalNumTextView = (TextView) view
				.findViewById(R.id.terminal_num_tv);
		materialNumTextView = (TextView) view.findViewById(R.id.metarial_num_tv);
		programNumTextView = (TextView) view.findViewById(R.id.program_num_tv);

		otherListView = (NoScrollListView) view
				.findViewById(R.id.other_person_center_lv);

		nameTextView.setText(AdCloudApplication.getInstance().getUserInfo().userName);
		ImageLoaderUtil.displayImageWithResource(AdCloudApplication.getInstance().getUserInfo().picUrl, avatarImageView, R.mipmap.touxiang1);
		SimpleAdapter adapter = new SimpleAdapter(view.getContext(),
				buildItemList(), R.layout.item_other_personal_list,
				new String[] { "img", "name", "go" }, new int[] {
						R.id.item_other_person_iv, R.id.item_other_person_name,
						R.id.item_other_person_go });

		otherListView.setAdapter(adapter);

		otherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(position==0){
					// This authorization gate is shared with the message icon: both userStatus and
					// cropStatus must be 0. As a side effect, the badge is shown when the gate
					// passes and hidden when it fails.
					if(AdCloudApplication.getInstance().getUserInfo().userStatus==0&&AdCloudApplication.getInstance().getUserInfo().cropStatus==0){
						msgNumTextView.setVisibility(View.VISIBLE);
						Intent intent = new Intent();
						intent.setAction(itemActivities[position]);
						startActivity(intent);
					}else{
						AdCloudApplication.showToast("该公司未授权");
						msgNumTextView.setVisibility(View.GONE);
					}
				}
				
				// The second row opens without the status check.
				if (position == 1) {
					Intent intent = new Intent();
					intent.setAction(itemActivities[position]);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_msg:
			
			// Same gate as the first menu row. For example, userStatus 0 with cropStatus 1 shows
			// the 该公司未授权 toast and hides the badge.
			if(AdCloudApplication.getInstance().getUserInfo().userStatus==0&&AdCloudApplication.getInstance().getUserInfo().cropStatus==0){
				msgNumTextView.setVisibility(View.VISIBLE);
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				startActivity(intent);
			}else{
				AdCloudApplication.showToast("该公司未授权");
				msgNumTextView.setVisibility(View.GONE);
			}
			
			break;
		}
	}

	private void requestPersonalCenter(long cropId) {
		// TokenUtil builds the token from a fixed prefix joined to the cropId, and the cropId is
		// also sent as its own parameter; requestMaterialCheck builds its URL the same way.
		String api = "personalCenter?&token="
				+ TokenUtil.createToken("YOUR_TOKEN_SALTcropId" + cropId) + "&cropId="
				+ cropId;
		request(api, null, REQUEST_PERSONAL_CENTER);

	}
	
	public void requestMaterialCheck(long cropId) {
		String api = "materialCheck?&token="
				+ TokenUtil.createToken("YOUR_TOKEN_SALTcropId" + cropId) + "&cropId="
				+ cropId;
		request(api, null, REQUEST_MATERIAL_CHECK);

	}
    //相册获取图片
    protected void pickImageFromGallery() {
        // The picked image's Uri comes back through onActivityResult under REQUEST_PICK_IMAGE.
        Intent i=new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_PICK_IMAGE);
    }
    //照相获取图片
    protected void captureImageFromCamera() {
        // The camera is launched only while external storage is mounted. Otherwise a toast asks
        // for an SD card and no result will arrive.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent,
                    REQUEST_CAPTURE_IMAGE);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
                    .show();
        }
    }
    /**
     * 生成item列表
     */
    public List<Map<String, Object>> buildItemList() {
        // Each map's keys "img", "name" and "go" match the from-array given to the SimpleAdapter,
        // and every row gets the same right-arrow icon. With the two entries here, the list has
        // two rows.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < iconIds.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("img", iconIds[i]);
            item.put("name", itemTitles[i]);
            item.put("go", R.mipmap.right_arrow);
            list.add(item);
        }
        return list;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("AdCloud","onstart");
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch decodes the returned Uri into a bitmap and shows it in the avatar
        // view. A FileNotFoundException is only printed, and the previous avatar stays.
        if (requestCode == REQUEST_PICK_IMAGE) {
        	selectedImageUri = data.getData();  //获取系统返回的照片的Uri
            try {
            	//获取内容解析对象，根据uri获取输入流
				Bitmap bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(selectedImageUri));
				avatarImageView.setImageBitmap(bitmap);//显示到imageview
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
            Log.i("AdCloud","从相册中获取图片");

        } else if (requestCode == REQUEST_CAPTURE_IMAGE && data.getData() == null) {

            // 从相机返回的数据
            Bundle bundle = data.getExtras();
            // The camera branch runs only when the result carries no data Uri, and it reads the
            // bitmap stored under the "data" extra. Without extras, a toast is shown instead.
            if (bundle != null) {
                Bitmap photo = (Bitmap) bundle.get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式

            } else {
                Toast.makeText(getContext().getApplicationContext(), "err****", Toast.LENGTH_LONG)
                        .show();
            }

        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100, replacing any existing file at path because append
     * is false. Any exception is printed and swallowed, so the caller gets no signal of failure.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {

        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(path, false));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void onSuccess(String result, int reqType) {
		super.onSuccess(result, reqType);

		switch (reqType) {
		case REQUEST_PERSONAL_CENTER:
					 
			// The counters are read back from UserInfo after this call, so they show whatever the
			// parser left there rather than values taken from result directly.
			ResponseParser.parseStatisticsResult(result, getContext());
			
		    terminalNumTextView.setText(String.valueOf(AdCloudApplication.getInstance().getUserInfo().terminalCount));
		    materialNumTextView.setText(String.valueOf(AdCloudApplication.getInstance().getUserInfo().materialCount));
		    programNumTextView.setText(String.valueOf(AdCloudApplication.getInstance().getUserInfo().programCount));

			break;
		case REQUEST_MATERIAL_CHECK:
			// The parsed count becomes the badge text; for example, a count of 4 shows "4".
			int count = ResponseParser.parseMaterialCount(result, getContext());
			msgNumTextView.setText(String.valueOf(count));
			break;
		}
	}


	/**
	 * Exposes the badge so outside code can change its text or visibility.
	 */
	public TextView getMsgNumTextView() {
		return msgNumTextView;
	}

	@Subscribe
	public void onRefreshEvent(CompanyEvent event){
		if(event!=null){
			requestPersonalCenter(AdCloudApplication.getInstance().getUserInfo().cropId);
			requestMaterialCheck(AdCloudApplication.getInstance().getUserInfo().cropId);//获取素材审核的数量
			ImageLoaderUtil.displayImageWithResource(AdCloudApplication.getInstance().getUserInfo().picUrl, avatarImageView, R.mipmap.touxiang1);
		}
	}




	@Override
	public void onDetach() {
		super.onDetach();
		if(EventBus.getDefault().isRegistered(this)) {
			// Unlike in MainFragment, an exception from unregister is printed here instead of
			// being propagated.
			try {
				EventBus.getDefault().unregister(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

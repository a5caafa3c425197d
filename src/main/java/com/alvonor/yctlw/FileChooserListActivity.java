/*
 * Shows the device's audio files in a list, from MusicLoader when fileChooserType is 0 and from
 * LessionMusicLoader otherwise. Pressing the back button in type 0 merges the selected paths into
 * the comma-separated "paths" preference and returns RESULT_OK. In the other type it uploads each
 * selected MP3 and then each matching lyric file one at a time, then submits the comma-joined
 * names and URLs with unitid. The upload chain runs through the handler: each successful upload
 * posts message 1, and the handler picks the next file from musicIndex and then musicLrcIndex. Any
 * failure dismisses the dialog and ends the chain.
 */
package com.alvonor.yctlw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.alvonor.yctlw.gson.QiNiuTokenGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SyntheticAudioGson;
import com.alvonor.yctlw.utils.LessionMusicLoader;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.MusicInfo;
import com.alvonor.yctlw.utils.MusicLoader;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PrefSave;
import com.alvonor.yctlw.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class FileChooserListActivity extends Activity {
	private Button mBackView;
	private TextView mTvPath;
	private ListView mGridView;
	private FileChooserListAdapter mAdatper;
	private List<MusicInfo> mFileLists;
	private String mSdcardRootPath;
	private String mLastFilePath;
	String type;
	private int fileChooserType;
	private String unitid;
	private LoadingDialog dialog1;
	private UploadManager uploadManager;
	private String qiNiuToken;
	private String urlHttp;
	private List<MusicInfo> musicInfos;
    private Md5FileNameGenerator nameGenerator;
    private List<String> musicNames;
    private List<String> musicLrcPaths;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filechooser_showlist);
		type = getIntent().getStringExtra("type");// 查询类型
		fileChooserType = getIntent().getIntExtra("fileChooserType",0);
		unitid =   getIntent().getStringExtra("unitid");  //单元ID
		mSdcardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		nameGenerator = new Md5FileNameGenerator();
		mBackView = (Button) findViewById(R.id.imgBackFolder);
		mBackView.setOnClickListener(mClickListener);
		mTvPath = (TextView) findViewById(R.id.tvPath);
		mGridView = (ListView) findViewById(R.id.gvFileChooser);		
		mGridView.setOnItemClickListener(mItemClickListener);
		mGridView.setOnItemLongClickListener(onItemLongClickListener);
		setGridViewAdapter();
		initLoadingDialog1();
	}
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBackFolder:
				if (fileChooserType ==0){
					List<String> selectList = mAdatper.getSelectList();

					if (selectList != null && !selectList.isEmpty())
					{

						// Saved paths are added after the new selection without removing
						// duplicates. For example, selecting a and b with "c" stored gives
						// "a,b,c".
						String savedPaths = PrefSave.getString("paths");
						if(!TextUtils.isEmpty(savedPaths)){
							String[] split = savedPaths.split(",");
							for (String s : split) {
								selectList.add(s);
							}
						}
						StringBuffer stringBuffer = new StringBuffer();
						for (String path : selectList) {
							stringBuffer.append(path+",");
						}
						// selectList is non-empty here, so the buffer ends with at least one comma
						// to remove.
						stringBuffer.deleteCharAt(stringBuffer.length()-1);
						System.out.println(stringBuffer.toString());
						PrefSave.saveString("paths",stringBuffer.toString());
					}

					Intent result = new Intent();
					result.putExtra("path","");
					FileChooserListActivity.this.setResult(RESULT_OK, result);
					finish();
				}else {
					musicInfos = mAdatper.getSelectMusicInfo();
					musicNames = new ArrayList<>();
					musicLrcPaths = new ArrayList<>();
					// The accumulators and indexes are reset so a repeated press starts a new
					// chain instead of appending to the last one.
					audio_ur="";
					temp_url="";
					name="";
					musicLrcIndex = 0;
					musicIndex=0;
					if (musicInfos.size()>0){

					dialog1.show();
					for (MusicInfo musicInfo : musicInfos) {
						String name = musicInfo.getTitle().replace(".mp3", "");
						musicNames.add(name);
						// The lyric path is built from the title without ".mp3" and the MD5 name
						// of the file URL. For example, "song.mp3" gives userDir +
						// "lrc/song_temp<md5>.lrc", stored at the same index as its name.
						musicLrcPaths.add(MusicUtil.getUserDir()+"lrc/"+name+"_temp"+nameGenerator.generate(musicInfo.getUrl())+".lrc");
					}
						// Starts the chain; the handler then uploads the first MP3.
						handler.sendEmptyMessage(1);

					}else {
						// With nothing selected, the activity closes without setting a result.
						FileChooserListActivity.this.finish();
					}

				}
				break;
			}
		}
	};

	

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return true;
		}
	};
	
	private void setGridViewAdapter() {
		if (fileChooserType ==0) {
			mFileLists = MusicLoader.instance(getContentResolver()).getMusicList();
		}else {
			mFileLists =LessionMusicLoader.instance(getContentResolver(),getApplicationContext()).getMusicList();
		}

		mAdatper = new FileChooserListAdapter(this,mFileLists);
		mGridView.setAdapter(mAdatper);

	}

	private void toast(CharSequence s){
		Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
	}


	/**
	 * When ret is "0", stores the upload token and domain and posts message 1; any other ret, or a
	 * network error, posts message 0.
	 */
	private void  getQiNiuToken(){
		OkHttpUtils
				.post()
				.url("https://api.service.example/api_upload/token")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
					handler.sendEmptyMessage(0);
					}

					@Override
					public void onResponse(String response, int id) {
						RequestResult<QiNiuTokenGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<QiNiuTokenGson>>() {
						}.getType());
						if ("0".equals(requestResult.ret)){
							qiNiuToken = requestResult.data.token;
							urlHttp = requestResult.data.domain;
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(0);
						}

					}
				});


	}

	/**
	 * The UploadManager is created on first use. A successful upload appends domain + key to the
	 * audio or lyric list, depending on the key's extension, and posts 1 to continue; a failure
	 * shows the error and dismisses the dialog.
	 */
	private void  uploadQiNiu(String filePath ,String key ){

		if (uploadManager == null) {
			uploadManager = new UploadManager(MusicApplication.qiniuConfig());
		}
		uploadManager.put(filePath, key, qiNiuToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					if (key.contains(".mp3")) {
						audio_ur += urlHttp +key +","; 
					}else if (key.contains(".lrc")) {
						temp_url += urlHttp + key +","; 
					}
				handler.sendEmptyMessage(1);	
				}else {
					toast("上传文件错误" + info.error);
					dialog1.dismiss();
				}

			}
		}, null);

	}


	/**
	 * Multipart upload of one file. On ret "0" the returned URL is appended, with a trailing
	 * comma, to audio_ur for ".mp3" names or temp_url for ".lrc" names, and message 1 moves on to
	 * the next file. On an error the dialog is dismissed and nothing is posted, so the chain
	 * stops.
	 */
	private void  uploadFile(String filePath ,String fileName , String courseName){
		OkHttpUtils.post().url("https://api.service.example/api_upload/service")
				.addParams("course_name", courseName)
				.addParams("file", "file")
				.addFile("file", fileName, new File(filePath))
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
				dialog1.dismiss();
			}

			@Override
			public void onResponse(String response, int id) {
				Log.d("uploadFile", response);
				RequestResult<SyntheticAudioGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<SyntheticAudioGson>>() {}.getType());
				if (requestResult.ret.equals("0")) {
					if (fileName.contains(".mp3")) {
						audio_ur += requestResult.data.url +","; 
					}else if (fileName.contains(".lrc")) {
						temp_url += requestResult.data.url + ","; 
					}
					handler.sendEmptyMessage(1);
				}else {
					toast("上传文件错误" + requestResult.msg);
					dialog1.dismiss();
				}
			}
		});
	}


	/**
	 * Sends the joined name, audio and lyric lists; the activity finishes only when the response's
	 * ret is "0".
	 */
	private void          submitAudio(){
		Log.d("submitAudio", unitid+"--"+name+"--"+audio_ur+"--"+temp_url);
		OkHttpUtils
				.post()
				.url("https://api.service.example/api_product/add")
				.addParams("unitid", unitid)
				.addParams("name", name)
				.addParams("audio_url", audio_ur)
				.addParams("temp_url", temp_url)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						toast("上传失败");
						dialog1.dismiss();
					}

					@Override
					public void onResponse(String response, int id) {
						dialog1.dismiss();
						RequestResult requestResult = new Gson().fromJson(response, new TypeToken<RequestResult>() {
						}.getType());
						if (requestResult.ret.equals("0")) {
							toast("上传成功");
							finish();
						}else {
							toast("上传失败");
						}
					}
				});

	}


	/**
	 * The two indexes point to the next file to upload. audio_ur, temp_url and name collect
	 * comma-separated values in selection order.
	 */
	private int musicLrcIndex;
	private int musicIndex;
	private String audio_ur ="";
	private String temp_url="";
	private String name="";

	/**
	 * Built without a Looper argument, so messages run on the thread that created the activity,
	 * the UI thread, where the dialog and toasts can be touched.
	 */
	Handler handler = new Handler(){


		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog1.dismiss();
				toast("获取七牛SDK出错");
			}else if (msg.what == 1){
				// All MP3 files go first; lyric files start only after musicIndex reaches the
				// number of selected files.
				if (musicIndex == musicInfos.size()){
					if (musicLrcIndex == musicLrcPaths.size()){
						for (String musicName : musicNames) {
							name += musicName +",";
						}
						// Each substring drops one trailing comma. For two songs where only the
						// first has lyrics, temp_url "U1," + "," becomes "U1,", which keeps an
						// empty second slot aligned with the second name.
						name = name.substring(0,name.length()-1);
						temp_url = temp_url.substring(0,temp_url.length()-1);
						audio_ur = audio_ur.substring(0,audio_ur.length()-1);
						submitAudio();
					}else {
						String lrcPath = musicLrcPaths.get(musicLrcIndex);
						File file = new File(lrcPath);
						if (!file.exists()) {
							// no lyrics file: keep an empty entry and move on to the next one
							temp_url += ",";
							musicLrcIndex++;
							handler.sendEmptyMessage(1);
						}else{
						uploadFile(lrcPath,musicNames.get(musicLrcIndex)+"_temp.lrc",musicNames.get(musicLrcIndex)+"_temp");
						// The index advances before the upload finishes; the next step waits for
						// the callback to post 1.
						musicLrcIndex++;
						}
					}
				}else {
					// The file's URL is used as the local path to upload, its title as the file
					// name, and the title without ".mp3" as course_name.
					uploadFile(musicInfos.get(musicIndex).getUrl(),musicInfos.get(musicIndex).getTitle(),musicNames.get(musicIndex));
					musicIndex++;
				}
			}
		}
	};


	/**
	 * The dialog cannot be cancelled by the user, so it stays up until an upload error or the
	 * submit response dismisses it.
	 */
	private void initLoadingDialog1() {
		dialog1 = new LoadingDialog.Builder(this)
				.setMessage("上传音频中....")
				.setCancelable(false)
				.setCancelOutside(false)
				.create();
	}
}

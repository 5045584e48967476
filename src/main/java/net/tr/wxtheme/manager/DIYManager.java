/*
 * Builds and stores user-made themes from three pictures (launcher, chat list and chatting), plus
 * a generated thumb, all kept in a temp folder for each id. saveDIY starts four handlers that
 * copy, download or merge pictures, and each ends by calling doneCheck. The fourth call writes the
 * entity into the user's JSON array in shared preferences and into a JSON file. uploadDIYTheme
 * fetches a token, doUpload sends the existing files one at a time to Qiniu, and updateDIYTheme
 * registers the resulting image URLs with the server before dropping the local entry.
 * generateMTheme and useDIYTheme copy the pictures to the paths named by the stored config's
 * drawables map and zip them into a pack; the entity, the finish listener and the counters are
 * shared fields, so one save or upload should run at a time.
 */
package net.tr.wxtheme.manager;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.toraysoft.utils.file.FileUtil;
import com.toraysoft.utils.image.ImageUtil;
import com.toraysoft.utils.task.MultiTask;
import com.toraysoft.utils.task.TaskQueue;
import com.toraysoft.utils.task.TaskQueue.RunningMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.tr.wxtheme.App;
import net.tr.wxtheme.common.Debug;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.common.MD5;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.model.MTheme.ThemeTypes;
import net.tr.wxtheme.ui.diy.DIY.DIYEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIYManager {

	/**
	 * Single shared instance, made lazily by get(); every caller shares its fields and counters.
	 */
	static DIYManager instance;
	
	public static int PIC_LAUNCHER = 0;
	public static int PIC_CHATLIST = 1;
	public static int PIC_CHATTING = 2;
	
	/**
	 * These names are used inside each theme's temp folder and also as the suffix of upload keys.
	 */
	public static String FILENAME_LAUNCHER = "launcher.jpg";
	public static String FILENAME_CHATLIST = "chatlist.jpg";
	public static String FILENAME_CHATTING = "chatting.jpg";
	public static String FILENAME_THUMB = "thumb.jpg";
	
	/**
	 * Keys looked up in the config's "drawables" object; each value is the relative path a picture
	 * is copied to before zipping.
	 */
	static String KEY_LAUNCHER_CONFIG = "welcome";
	static String KEY_CHATLIST_CONFIG = "home_bg_h";
	static String KEY_CHATTING_CONFIG = "chatting_bg_purecolor_thumb_h";
	
	/**
	 * Number of doneCheck calls that saveDIY waits for, one per handler: launcher, chat list,
	 * chatting and thumb.
	 */
	int checkCount = 4;
	
	int checkCountDone = 0;
	
	/**
	 * Number of pictures handleOnlineDIYTheme expects; downloadDIYThemeDone compares its own
	 * counter with this one.
	 */
	int onlineDIYHandlerCount = 0;
	
	int onlineDIYHandlerDone = 0;
	
	DIYEntity entity;
	
	OnFinishListener onFinishListener;
	
	public static DIYManager get(){
		if(instance == null){
			instance = new DIYManager();
		}
		return instance;
	}
	
	/**
	 * Copies src into the temp folder at the relative path dest, creating the directories first.
	 * For dest "r/a/b.jpg" the name is "b.jpg", "r/a/" is made under the folder, and the file
	 * lands at folder+"r/a/b.jpg". A src that does not exist copies nothing, but the directories
	 * are still made.
	 */
	void copyFile(int id,String src,String dest){
		if(src == null || dest == null)
			return;
		String target = getTempFolder(id);
		String fn = dest;
		String[] tmp = fn.split("/");
		fn = tmp[tmp.length-1];
		dest = dest.replace(fn, "");
		target += dest;
		File file = new File(target);
		if(!file.exists()){
			file.mkdirs();
		}
		file = new File(src);
		if(file.exists()){
			target += fn;
			FileUtil.copyFile(src, target);
		}
	}
	
	/**
	 * Builds one image record for the server. A bare upload key becomes a URL by prefixing the
	 * online-params host, while a value that already starts with "http" is kept as it is.
	 */
	JSONObject createImage(String type,String uri){
		JSONObject json = new JSONObject();
		try {
			if(!uri.startsWith("http")){
				uri = OnlineParamsManager.get().getQiniuHost()+uri;
			}
			json.put("image_type", type);
			json.put("image_url", uri);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Wraps one Qiniu upload as a queue task. The task returns right after starting the upload.
	 * The completion handler then marks it finished, and successful only when the response is OK.
	 * A missing file throws inside the task instead.
	 */
	MultiTask createTask(final String file,final String key){
		MultiTask task = new MultiTask() {
			
			@Override
			protected String runInBackground(Object... params) {
				String token = (String) params[0];
				if(new File(file).exists()){
					UploadManager uploadManager = new UploadManager();
					uploadManager.put(file, key, token,
							new UpCompletionHandler() {
	
								@Override
								public void complete(String key,
										ResponseInfo info,
										JSONObject response) {
									if(info.isOK()){
										finish(true);
									}else{
										finish(false);
									}
								}
							}, null);
				}else{
					throw new RuntimeException(file+" not found !!!");
				}
				return key;
			}
		};
		// Auto-finish is off because the upload completes asynchronously, after runInBackground
		// has returned.
		task.setAutoFinish(false);
		task.setTimeout(1);
		return task;
	}
	
	/**
	 * Only files that exist are queued. A missing file leaves its key null, and updateDIYTheme
	 * then leaves that image out. Keys look like "diy_7_launcher.jpg" for id 7. A path the entity
	 * lacks counts as a missing file.
	 */
	void doUpload(final String token,JSONObject json) throws JSONException{
		String launcher = json.optString("launcher");
		String chatlist = json.optString("chatlist");
		String chatting = json.optString("chatting");
		String thumb = json.optString("thumb");
		String launcherKey = null,chatlistKey = null,chattingKey = null,thumbKey = null;
		final TaskQueue queue = TaskQueue.create();
		if(new File(launcher).exists()){
			launcherKey = "diy_"+json.getInt("id")+"_"+FILENAME_LAUNCHER;
			MultiTask task = createTask(launcher, launcherKey);
			queue.addTask(task);
		}
		if(new File(chatlist).exists()){
			chatlistKey = "diy_"+json.getInt("id")+"_"+FILENAME_CHATLIST;
			MultiTask task = createTask(chatlist, chatlistKey);
			queue.addTask(task);
		}
		if(new File(chatting).exists()){
			chattingKey = "diy_"+json.getInt("id")+"_"+FILENAME_CHATTING;
			MultiTask task = createTask(chatting, chattingKey);
			queue.addTask(task);
		}
		if(new File(thumb).exists()){
			thumbKey = "diy_"+json.getInt("id")+"_"+FILENAME_THUMB;
			MultiTask task = createTask(thumb, thumbKey);
			queue.addTask(task);
		}
		final int id = json.getInt("id");
		// The keys are copied into finals for the queue listener; a null key means that picture
		// was not uploaded.
		final String k1 = launcherKey,k2 = chatlistKey,k3 = chattingKey,k4 = thumbKey;
		queue.setOnFinishListener(new TaskQueue.OnFinishListener() {
			
			@Override
			public void onFinish() {
				if(queue.isOK()){
					updateDIYTheme(id, k1, k2, k3, k4);
				}else{
					uploadFailed();
				}
			}
		});
		// Files go up one at a time. Each task reads the token from params[0], and exe is given
		// the token here.
		queue.setRunningMode(RunningMode.SERIAL);
		queue.exe(token);	
	}
	
	/**
	 * Each of the four handlers must call this once per saveDIY, whether it succeeds or fails. The
	 * call that brings the count to checkCount saves the entity.
	 */
	void doneCheck(){
		checkCountDone++;
		if(checkCountDone == checkCount){
			saveToLocal();
		}
	}

	/**
	 * Loads uri as ImageLoaderManager does, each load with a target of its own: the image loader
	 * cancels a load of one target when another load of it finishes, and the same picture is often
	 * loaded twice at once here (one overlay on two pages, the chat list and its thumb).
	 */
	void loadImage(String uri,SimpleImageLoadingListener listener){
		ImageLoader.getInstance().displayImage(uri, new NonViewAware(uri, new ImageSize(0, 0), ViewScaleType.CROP){
			@Override
			public int getId() {
				return System.identityHashCode(this);
			}
		}, listener);
	}
	
	/**
	 * Saves the picture at uri to the file tfn; the listener gets the file's path, or null when
	 * the picture could not be loaded.
	 */
	void downloadPic(String uri,String tfn,final OnFinishListener listener){
		// The picture is re-encoded as JPEG whatever its source format. The bitmap is recycled
		// before the listener runs, so listeners get only the path.
		final File file = new File(tfn);
		loadImage(uri, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ImageUtil.saveImageBitmap2File(loadedImage, file, CompressFormat.JPEG);
				if(!loadedImage.isRecycled()){
					loadedImage.recycle();
				}
				listener.onFinish(file.getPath());
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onFinish(null);
			}
		});
	}
	
	/**
	 * Counts one saved online picture. Once all the expected ones are saved, the pack is built
	 * from the three fixed temp paths. Those paths are never null, so useDIYTheme zips even when a
	 * picture is missing, and copyFile skips files that do not exist. Example: two URLs give a
	 * count of 2, and the second completion builds the pack.
	 */
	void downloadDIYThemeDone(int id){
		onlineDIYHandlerDone++;
		if(onlineDIYHandlerDone == onlineDIYHandlerCount){
			useDIYTheme(id, getTempFolder(id)+FILENAME_LAUNCHER, 
					getTempFolder(id)+FILENAME_CHATLIST, 
					getTempFolder(id)+FILENAME_CHATTING);
		}
	}
	
	/**
	 * Returns a theme that points at the pack zip right away. When the zip is absent, the pack is
	 * built in the background, from downloaded images for an online entry or from the entry's
	 * local paths otherwise, so the file may not exist yet when the theme is used. Errors are
	 * logged and the theme is still returned.
	 */
	public MTheme generateMTheme(JSONObject json){
		MTheme theme = new MTheme();
		theme.setType(ThemeTypes.DIY_THEME);
		try {
			String tempFolder = getTempFolder(json.getInt("id"));
			String file = tempFolder + "diypack_"+json.getInt("id")+".zip";
			theme.setDiyId(json.getInt("id")+"");
			theme.setDiyZipFile(file);
			File f = new File(file);
			f.deleteOnExit();
			if(!f.exists()){
				if(json.has("is_online") && json.getBoolean("is_online")){
					if(json.has("images")){
						JSONArray array = json.getJSONArray("images");
						String launcher = null,chatlist = null,chatting = null;
						// Maps server image types to pictures: "startpage" to launcher, "listpage"
						// to chat list and "chatpage" to chatting. A later entry of the same type
						// replaces an earlier one, and other types such as "thumb" are ignored.
						for(int i=0;i<array.length();i++){
							JSONObject image = array.getJSONObject(i);
							if(image != null){
								if("startpage".equals(image.getString("image_type"))){
									launcher = image.getString("image_url");
								}
								if("listpage".equals(image.getString("image_type"))){
									chatlist = image.getString("image_url");
								}
								if("chatpage".equals(image.getString("image_type"))){
									chatting = image.getString("image_url");
								}
							}
						}
						handleOnlineDIYTheme(json.getInt("id"), launcher, chatlist, chatting);
					}
				}else{
					// getString throws when an offline entry lacks one of the three paths; the
					// catch below then returns the theme without building the pack.
					String launcher = json.getString("launcher");
					String chatlist = json.getString("chatlist");
					String chatting = json.getString("chatting");
					useDIYTheme(json.getInt("id"), launcher, chatlist, chatting);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theme;
	}
	
	/**
	 * Data is stored per user under "data_" plus the MD5 of the username, so each account reads
	 * and writes only its own themes.
	 */
	public String getDIYDataKey(){
		String key = Env.get().getUsername();
		key = "data_"+MD5.md5(key);
		return key;
	}
	
	/**
	 * Returns the first stored entry whose id matches, or null. Entries without an id, or ones
	 * that fail to read, are skipped.
	 */
	public JSONObject getDIYTheme(int id){
		JSONArray array = getLocalData();
		for(int i=0;i<array.length();i++){
			try {
				JSONObject json = array.getJSONObject(i);
				if(json.has("id")){
					if(json.getInt("id") == id){
						return json;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * An empty or blank store gives a new empty array. Stored text that fails to parse is logged,
	 * and null is returned.
	 */
	public JSONArray getLocalData(){
		String data = SharedPreManager.get().getDIYData(getDIYDataKey());
		JSONArray array = null;
		if(data == null || "".equals(data.trim())){
			array = new JSONArray();
		}else{
			try {
				array = new JSONArray(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}
	
	public String getTempFolder(int id){
		String folder = FileManager.get().getDIYFolder()+"/diy_"+id+"/";
		File file = new File(folder);
		if(!file.exists()){
			file.mkdirs();
		}
		return folder;
	}
	
	/**
	 * Returns the cached config when one is stored. Otherwise it fetches the config and caches it
	 * only if it parses as JSON. The listener still gets the text when parsing fails, and gets an
	 * error when the server returns null.
	 */
	public void getWechatConfig(final OnResponseListener listener){
		if(SharedPreManager.get().getWechatConfig() == null){
			WXAPIHelper.get().getWechatConfig(new OnResponseListener() {
				@Override
				public void onSuccess(String data) {
					if(data != null){
						try {
							// The pattern "\\n" matches newline characters, so line breaks are
							// removed before parsing and before the text is passed on.
							data = data.replaceAll("\\n", "");
							JSONObject json = new JSONObject(data);
							SharedPreManager.get().setWechatConfig(json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(listener != null){
							listener.onSuccess(data);
						}
					}else{
						if(listener != null){
							listener.onError("Wechat config not found !!!");
						}
					}
				}

				@Override
				public void onError(String error) {
					if(listener != null){
						listener.onError(error);
					}
				}

				@Override
				public void onCache(String data) {
				}
			});
		}else{
			listener.onSuccess(SharedPreManager.get().getWechatConfig());
		}
	}
	
	/**
	 * Local files are copied into the temp folder and remote ones downloaded there; the entity
	 * then points at the copy.
	 */
	void handleChatlist(final DIYEntity entity,String folder){
		if(entity.chatlist == null){
			doneCheck();
		}else if(!entity.chatlist.startsWith("http")){
			FileUtil.copyFile(entity.chatlist, folder+FILENAME_CHATLIST);
			entity.chatlist = folder+FILENAME_CHATLIST;
			doneCheck();
		}else{
			// A failed download leaves the URL in the entity, and the count still advances.
			downloadPic(entity.chatlist, folder+FILENAME_CHATLIST, new OnFinishListener() {
				@Override
				public void onFinish(Object obj) {
					if(obj != null){
						entity.chatlist = (String) obj;
					}
					doneCheck();
				}
			});
		}
	}
	
	/**
	 * Same steps as handleChatlist, for the chatting picture: copy a local file, download a remote
	 * one, or only advance the count when there is none.
	 */
	void handleChatting(final DIYEntity entity,String folder){
		if(entity.chatting == null){
			doneCheck();
		}else if(!entity.chatting.startsWith("http")){
			FileUtil.copyFile(entity.chatting, folder+FILENAME_CHATTING);
			entity.chatting = folder+FILENAME_CHATTING;
			doneCheck();
		}else{
			downloadPic(entity.chatting, folder+FILENAME_CHATTING, new OnFinishListener() {
				@Override
				public void onFinish(Object obj) {
					if(obj != null){
						entity.chatting = (String) obj;
					}
					doneCheck();
				}
			});
		}
	}
	
	/**
	 * Handles the launcher picture in one of three ways: merge the front overlay onto it and save
	 * the result, download a remote picture, or copy a local one. Without a launcher only the
	 * count advances.
	 */
	void handleLauncher(final DIYEntity entity,final String folder){
		if(entity.launcher != null){
			try {
				if(entity.launcher_front != null){
					// doneCheck runs in the callback even when the merge produced nothing, so the
					// count still advances; a local picture that does not decode counts at once.
					boolean merging = mergePic(entity.launcher, entity.launcher_front, new OnFinishListener() {
						@Override
						public void onFinish(Object obj) {
							if(obj != null){
								Bitmap bm = (Bitmap) obj;
								File file = new File(folder+FILENAME_LAUNCHER);
								ImageUtil.saveImageBitmap2File(bm, file, CompressFormat.JPEG);
								entity.launcher = file.getPath();
								if(!bm.isRecycled()){
									bm.recycle();
								}
							}
							doneCheck();
						}
					});
					if(!merging){
						doneCheck();
					}
				}else if(entity.launcher.startsWith("http")){
					downloadPic(entity.launcher, folder+FILENAME_LAUNCHER, new OnFinishListener() {
						@Override
						public void onFinish(Object obj) {
							if(obj != null){
								entity.launcher = (String) obj;
							}
							doneCheck();
						}
					});
				}else{
					FileUtil.copyFile(entity.launcher, folder+FILENAME_LAUNCHER);
					entity.launcher = folder+FILENAME_LAUNCHER;
					doneCheck();
				}
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				Debug.reportError(e.getMessage());
				System.gc();
			} catch (Exception e) {
				Debug.reportError(e);
			}
		}else{
			doneCheck();
		}
		
	}
	
	/**
	 * Downloads each given online picture into the temp folder under its fixed name, and null URLs
	 * are skipped. Only loads that complete are counted toward the pack.
	 */
	void handleOnlineDIYTheme(final int id,String launcher, String chatlist, String chatting){
		// Counted before any load starts: a picture the loader holds in memory comes at once.
		onlineDIYHandlerCount = (launcher != null ? 1 : 0) + (chatlist != null ? 1 : 0) + (chatting != null ? 1 : 0);
		onlineDIYHandlerDone = 0;
		if(launcher != null){
			loadImage(launcher, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					String tfn = getTempFolder(id)+FILENAME_LAUNCHER;
					ImageUtil.saveImageBitmap2File(loadedImage, new File(tfn), CompressFormat.JPEG);
					if(!loadedImage.isRecycled()){
						loadedImage.recycle();
					}
					downloadDIYThemeDone(id);
				}
			});
		}
		if(chatlist != null){
			loadImage(chatlist, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					String tfn = getTempFolder(id)+FILENAME_CHATLIST;
					ImageUtil.saveImageBitmap2File(loadedImage, new File(tfn), CompressFormat.JPEG);
					if(!loadedImage.isRecycled()){
						loadedImage.recycle();
					}
					downloadDIYThemeDone(id);
				}
			});
		}
		if(chatting != null){
			loadImage(chatting, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					String tfn = getTempFolder(id)+FILENAME_CHATTING;
					ImageUtil.saveImageBitmap2File(loadedImage, new File(tfn), CompressFormat.JPEG);
					if(!loadedImage.isRecycled()){
						loadedImage.recycle();
					}
					downloadDIYThemeDone(id);
				}
			});
		}
	}
	
	/**
	 * Without a chat list or its front overlay no thumb is made, and only the count advances; so
	 * does a thumb that fails. A remote chat list is saved locally first, because mergeThumb
	 * decodes from a file path.
	 */
	void handleThumb(final DIYEntity entity,final String folder){
		if(entity.chatlist == null){
			doneCheck();
		}else{
			try {
				if(entity.chatlist_front != null){
					if(entity.chatlist.startsWith("http")){
						loadImage(entity.chatlist, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								File file = new File(folder+FILENAME_CHATLIST);
								ImageUtil.saveImageBitmap2File(loadedImage, file, CompressFormat.JPEG);
								entity.chatlist = file.getPath();
								if(!loadedImage.isRecycled()){
									loadedImage.recycle();
								}
								try {
									mergeThumb(entity, folder);
								} catch (Exception e) {
									Debug.reportError(e);
									doneCheck();
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								doneCheck();
							}
						});
					}else{
						// A local chat list is merged straight away. Errors thrown synchronously
						// reach the catches below, which advance the count.
						mergeThumb(entity, folder);
					}
				}else{
					doneCheck();
				}
			} catch(OutOfMemoryError e){
				e.printStackTrace();
				Debug.reportError(e.getMessage());
				System.gc();
				doneCheck();
			} catch (Exception e) {
				Debug.reportError(e);
				doneCheck();
			}
		}
		
	}
	
	/**
	 * Loads the overlay at url and merges it into the middle of bm. Both source bitmaps are
	 * recycled, bm only after the listener has the merged result. When the load fails the listener
	 * gets null and bm is left as it is.
	 */
	void mergeFront(final Bitmap bm,String url,final OnFinishListener listener){
		loadImage(url, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Bitmap merged = ImageUtil.mergeImageInMiddle(bm, loadedImage);
				if(!loadedImage.isRecycled()){
					loadedImage.recycle();
				}
				if(listener != null){
					listener.onFinish(merged);
				}
				if(!bm.isRecycled()){
					bm.recycle();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if(listener != null){
					listener.onFinish(null);
				}
			}
		});
	}
	
	/**
	 * Returns false only when a local file cannot be decoded; in that case the listener is never
	 * called. Remote loads always return true, and a remote picture that fails gives the listener
	 * null.
	 */
	boolean mergePic(String url,final String front,final OnFinishListener listener){
		 boolean merging = true;
		 if(url.startsWith("http")){
			 loadImage(url, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage != null){
							mergeFront(loadedImage, front, listener);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						listener.onFinish(null);
					}
				});
		 }else{
			 Bitmap bm = BitmapFactory.decodeFile(url);
			 if(bm != null){
				 mergeFront(bm, front, listener);
			 }else{
				 merging = false;
			 }
		 }
		 return merging;
	}
	
	/**
	 * Needs entity.chatlist to be a local file. After scaling, the picture must be at least 750
	 * pixels wide, or createBitmap throws, and those errors reach handleThumb's catches. Example:
	 * a width of 1000 gives an x offset of (1000-750)/2 = 125, keeping columns 125 to 874 at full
	 * height.
	 */
	void mergeThumb(DIYEntity entity,String folder){
			// scale the chat list background and crop a 750px wide centre strip for the thumbnail
			Bitmap bm = BitmapFactory.decodeFile(entity.chatlist);
			bm = ImageUtil.resizeBitmap(bm, 1.3895833F, true);
			Bitmap cropped = Bitmap.createBitmap(bm, (bm.getWidth()-750)/2, 0, 750, bm.getHeight());
			// createBitmap hands back bm itself when the crop is the whole of it.
			if(cropped != bm && !bm.isRecycled()){
				bm.recycle();
			}
			mergeFront(cropped, entity.chatlist_front, new OnFinishListener() {
				
				@Override
				public void onFinish(Object obj) {
					if(obj != null){
						Bitmap bm = (Bitmap) obj;
						File file = new File(folder+FILENAME_THUMB);
						ImageUtil.saveImageBitmap2File(bm, file, CompressFormat.JPEG);
						entity.thumb = file.getPath();
						if(!bm.isRecycled()){
							bm.recycle();
						}
					}
					doneCheck();
				}
			});
	}
	
	/**
	 * Rewrites the store without the entries of this id. An entry that lacks an id makes getInt
	 * throw, which aborts the whole removal and leaves the store unchanged.
	 */
	public void removeLocalData(int id){
		try {
			JSONArray origin = getLocalData();
			JSONArray array = new JSONArray();
			for(int i=0;i<origin.length();i++){
				JSONObject json = origin.getJSONObject(i);
				if(json.getInt("id") != id){
					array.put(json);
				}
			}
			setLocalData(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the entity's JSON text to diy_<id>.json in its temp folder, beside the pictures.
	 */
	void save2File(){
		String savePath = getTempFolder(entity.id);
		String fileName = "/diy_"+entity.id+".json";
		net.tr.wxtheme.utils.FileUtil.writeFile(savePath+fileName, entity.toString().getBytes());
	}
	
	/**
	 * Stores the listener and the entity in the shared fields, resets the counter and starts the
	 * four handlers. Most handlers finish asynchronously, and saveToLocal then calls the listener.
	 * The id argument picks the folder while save2File uses entity.id, so the two should match.
	 */
	public void saveDIY(int id,DIYEntity entity,OnFinishListener listener){
		this.onFinishListener = listener;
		this.entity = entity;
		String folder = getTempFolder(id);
		File file = new File(folder);
		if(!file.exists()){
			file.mkdirs();
		}
		checkCountDone = 0;
		// The loop retries only when a handler throws synchronously, with up to three tries. After
		// the third failure the listener gets null.
		for(int i=0;i<3;i++){
			try {
				handleLauncher(entity,folder);
				handleChatlist(entity,folder);
				handleChatting(entity,folder);
				handleThumb(entity, folder);
				return;
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				Debug.reportError(e.getMessage());
				System.gc();
			} catch (Exception e) {
				Debug.reportError(e);
			}
		}
		listener.onFinish(null);
	}
	
	/**
	 * Appends the entity as a new entry without removing an older one with the same id, and
	 * getDIYTheme returns the first match. Failures to store or write are reported to the
	 * analytics agent, and the listener still gets the entity.
	 */
	void saveToLocal(){
		try {
			JSONArray array = getLocalData();
			JSONObject json = new JSONObject(entity.toString());
			array.put(json);
			setLocalData(array);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getApp(), e);
		}
		try {
			save2File();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getApp(), e);
		}
		if(onFinishListener != null){
			onFinishListener.onFinish(entity);
		}
	}
	
	/**
	 * Replaces the whole stored array for the current user.
	 */
	public void setLocalData(JSONArray array){
		SharedPreManager.get().setDIYData(getDIYDataKey(), array.toString());
	}
	
	/** Sets k to v in the stored entry with this id. */
	public void updateDIYTheme(int id,String k,String v){
		try {
			JSONArray array = getLocalData();
			for(int i=0;i<array.length();i++){
				JSONObject json = array.getJSONObject(i);
				if(json.has("id")){
					if(json.getInt("id") == id){
						json.put(k, v);
					}
				}
			}
			setLocalData(array);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the uploaded keys into image records and sends them to the server. The launcher key is
	 * sent twice, as "startpage" and as "thumb", so a thumb key adds a second "thumb" record. On
	 * success the local entry is removed and the listener gets the server's response; on error the
	 * upload counts as failed.
	 */
	void updateDIYTheme(final int id,String launcherKey,String chatlistKey,String chattingKey,String thumbKey){
		JSONArray images = new JSONArray();
		if(launcherKey != null){
			images.put(createImage("startpage", launcherKey));
			images.put(createImage("thumb", launcherKey));
		}
		if(chatlistKey != null){
			images.put(createImage("listpage", chatlistKey));
		}
		if(chattingKey != null){
			images.put(createImage("chatpage", chattingKey));
		}
		if(thumbKey != null){
			images.put(createImage("thumb", thumbKey));
		}
		WXAPIHelper.get().updateDIYTheme(id+"", images, new OnResponseListener() {
			
			@Override
			public void onSuccess(String data) {
				removeLocalData(id);
				if(onFinishListener != null){
					onFinishListener.onFinish(data);
				}
				ProgressManager.hideLoading();
			}
			
			@Override
			public void onError(String error) {
				uploadFailed();
			}

			@Override
			public void onCache(String data) {
			}
		});
	}
	
	/** An upload that failed ends as one that succeeded does, with null for the listener. */
	void uploadFailed(){
		if(onFinishListener != null){
			onFinishListener.onFinish(null);
		}
		ProgressManager.hideLoading();
	}

	/**
	 * Runs in order: stored entry, upload token, file uploads, image registration. Every failure
	 * along the way ends in uploadFailed, and an unknown id fails at once without a network call.
	 */
	public void uploadDIYTheme(int id,OnFinishListener listener){
		this.onFinishListener = listener;
		final JSONObject json = getDIYTheme(id);
		if(json == null){
			uploadFailed();
			return;
		}
		WXAPIHelper.get().getUploadToken(new OnResponseListener() {
			
			@Override
			public void onSuccess(String data) {
				if(!TextUtils.isEmpty(data)){
					try {
						JSONObject temp = new JSONObject(data);
						// The token is read from the response's "uptoken" field; a missing field
						// throws and ends in uploadFailed.
						String token = temp.getString("uptoken");
						doUpload(token, json);
					} catch (Exception e) {
						e.printStackTrace();
						uploadFailed();
					}
				}else{
					uploadFailed();
				}
			}
			
			@Override
			public void onError(String error) {
				uploadFailed();
			}

			@Override
			public void onCache(String data) {
			}
		});
	}
	
	/**
	 * Copies each given picture to the path its config key names, zips the temp folder's "r/"
	 * directory into the pack and records the pack's path in the stored entry. Nothing happens
	 * without a stored config. The zip is made only when all three pictures are given, and copies
	 * land in it only when their configured paths begin with "r/". It is synchronized on the
	 * manager, so two concurrent callers do not copy and zip at once.
	 */
	synchronized void useDIYTheme(int id,String launcher, String chatlist, String chatting){
		String folder = getTempFolder(id);
		String file = folder + "diypack_"+id+".zip";
		if(SharedPreManager.get().getWechatConfig() != null){
			try {
				JSONObject json = new JSONObject(SharedPreManager.get().getWechatConfig());
				json = json.getJSONObject("drawables");
				if(launcher != null && json.has(KEY_LAUNCHER_CONFIG)){
					copyFile(id, launcher, json.getString(KEY_LAUNCHER_CONFIG));
				}
				if(chatlist != null && json.has(KEY_CHATLIST_CONFIG)){
					copyFile(id, chatlist, json.getString(KEY_CHATLIST_CONFIG));
				}
				if(chatting != null && json.has(KEY_CHATTING_CONFIG)){
					copyFile(id, chatting, json.getString(KEY_CHATTING_CONFIG));
				}
				if(launcher != null && chatlist != null && chatting != null){
					zip(folder+"r/", file);
					updateDIYTheme(id, "diyZipFile", file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the zip from zipFolder with normal deflate compression. The file is also marked for
	 * deletion when the process exits.
	 */
	void zip(String zipFolder,String zipFile) throws ZipException{
		new File(zipFile).deleteOnExit();
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		ZipFile zip = new ZipFile(zipFile);
		zip.addFolder(zipFolder, parameters);
	}

	/**
	 * Callback for saves, uploads and picture steps. The argument's type depends on the caller: a
	 * path, a bitmap, the entity, a response string, or null on failure.
	 */
	public interface OnFinishListener{
		void onFinish(Object obj);
	}
}

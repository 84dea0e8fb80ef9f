/*
 * Lets a host activity get images from the device camera, a custom camera, the system picker, the
 * system crop screen or the module's multi-photo album, and passes results to LightJSAPI and, when
 * set, an AcquisitionInterface callback. Setters for size, aspect, crop, save, count and custom
 * camera parameters are called first; then showPickPhotoMenu or showPhotoMenu either shows an
 * action sheet or launches directly. Each launch uses startActivityForResult with one of three
 * request codes, and results return through handleOnActivityResult, which a PageBaseActivity host
 * calls automatically and other hosts must call themselves. The launch step stores filename,
 * cropPhotoname and mCurrentPhotoPath, and the result step reads them back, so the same instance
 * must receive the result. A crop-mode camera result can be rotated by its EXIF tag, saved back
 * and then sent to crop, whose result arrives as a further request.
 */
package com.wellebex.imageacquisition.dao;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.imageacquisition.JSAPI.LightJSAPI;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.activity.AlbumActivity;
import com.wellebex.imageacquisition.mutilimagechoose.activity.CustomCameraActivity;
import com.wellebex.imageacquisition.mutilimagechoose.activity.FirstLoadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageAcquisition {

	/**
	 * Request codes passed to startActivityForResult and compared in handleOnActivityResult; the
	 * three values differ so each result reaches its own branch.
	 */
	public static final int REQUEST_CODE_PHOTOS = 0x1;
	public static final int REQUEST_CODE_CAMERA = 0x2;
	public static final int REQUEST_CODE_CROP = 0x3;

	//默认最大宽高
	private int mMaxWidth = 1080;
	/**
	 * These bounds limit decoding, set the crop outputX/outputY and go out with every bitmap
	 * result; setMaxSideLength and cropPhoto both rewrite mMaxHeight.
	 */
	private int mMaxHeight = 1920;

	/**
	 * Sent as the "maxCount" extra when FirstLoadActivity is opened.
	 */
	private int maxCount = 9; //最大照片数
	/**
	 * When true, picked and camera images go through cropPhoto before any result is sent; it also
	 * picks the file extensions.
	 */
	private boolean isCropPhoto = true;
	/**
	 * When true, a media scanner broadcast is sent for the kept file and that file gets a .jpg
	 * name instead of .fng.
	 */
	private boolean saveImage = false;

	/**
	 * Zero or negative means no aspect; only when both are positive do they drive the crop ratio
	 * and the height derived in setMaxSideLength.
	 */
	private int mAspectX;
	private int mAspectY;
	/**
	 * Names of files directly under the external storage root, built into full paths by
	 * getPhotoPath and getPhotoCropPath; they are reset before each launch and read when the
	 * result arrives, so changing them in between redirects where the result is looked for.
	 */
	private String filename = "";
	private String cropPhotoname = "";

	/**
	 * Forwarded to the album screens; when non-null, camera results go through
	 * sendCameraPhotoResult or sendPickerFileResult instead of the plain send methods.
	 */
	private ArrayList<String> sizeTypeList = null;

	/**
	 * Set by showPickPhotoMenu and showPhotoMenu; the launch and result methods all depend on it,
	 * so they must not run before one of those.
	 */
	private Activity mAct;

	/**
	 * Created once per instance; showPhotoMenu only builds and launches while it is null, and
	 * result handling scans its items to detect the multi-album menu.
	 */
	private com.wellebex.gmubase.widget.ActionSheet mActionSheet;

	private AcquisitionInterface mAcquisitionInterface = null;

	/**
	 * When isOpenCustomCamera is true, cameraRadioParam must hold "swRation" and "aspectRatio",
	 * because handleCameraEvent unboxes both without a null check.
	 */
	private boolean isOpenCustomCamera;
	private HashMap<String, Double> cameraRadioParam;
	private String cameraBgImage;

	/**
	 * The callback may be null; every use below checks for null first.
	 */
	public ImageAcquisition(AcquisitionInterface Interface){
		mAcquisitionInterface = Interface;
	}

	public List<String> getSizeTypeList() {
		return sizeTypeList;
	}

	public void setSizeTypeList(ArrayList<String> sizeTypeList) {
		this.sizeTypeList = sizeTypeList;
	}

	public void setCameraParam(boolean isOpenCustomCamera, HashMap<String, Double> cameraRadioParam,
							   String cameraBgImage){
		this.isOpenCustomCamera = isOpenCustomCamera;
		this.cameraRadioParam = cameraRadioParam;
		this.cameraBgImage = cameraBgImage;
	}

	/**
	 * Height follows the aspect stored at the time of the call, so setAspect must come first.
	 * Example: width 1080 with aspect 3:4 gives 1080*4/3 = 1440; width 1000 gives 4000/3 = 1333
	 * after integer truncation.
	 */
	public void setMaxSideLength(int width) {
		//若未设置宽高比例，默认宽高相同
		mMaxWidth = width;
		if (mAspectX > 0 && mAspectY > 0) {
			mMaxHeight = mMaxWidth * mAspectY / mAspectX;
		} else {
			mMaxHeight = mMaxWidth;
		}
	}

	public void setCropPhote(boolean crop) {
		isCropPhoto = crop;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Does not recompute mMaxHeight; only a later setMaxSideLength or cropPhoto applies the new
	 * ratio to it.
	 */
	public void setAspect(int x, int y) {
		mAspectX = x;
		mAspectY = y;
	}

	public void setSaveImage(Boolean save) {
		this.saveImage = save;
	}

	/**
	 * 根据 imagePickTypeList 中的 album、camera 打开相册、相机或选择菜单
	 * @param act
	 * @param imagePickTypeList
	 */
	public void showPickPhotoMenu(Activity act, ArrayList<String> imagePickTypeList) {
		// A null list, or one with neither "album" nor "camera", does nothing. The album-only path
		// opens FirstLoadActivity directly, without an action sheet and without installing the
		// PageBaseActivity result hook.
		if (imagePickTypeList != null) {
			if (imagePickTypeList.contains("album") && !imagePickTypeList.contains("camera")) {
				//相册
				mAct = act;
				if (mAct != null) {
					// The listeners are handed to the activities' static setters once per
					// instance; the null checks stop later calls from registering them again.
					if (albumInterfaceimpl == null) {
						albumInterfaceimpl = new AlbumInterfaceImpl();
						AlbumActivity.setListener(albumInterfaceimpl);
					}

					if (firstAlbumInterfaceImpl == null) {
						firstAlbumInterfaceImpl = new FirstAlbumInterfaceImpl();
						FirstLoadActivity.setListener(firstAlbumInterfaceImpl);
					}
					// Started with startActivity, not for a result: selections come back through
					// the registered listeners.
					Intent intent = new Intent(mAct, FirstLoadActivity.class);
					intent.putExtra("maxCount", maxCount);
					intent.putStringArrayListExtra("sizeTypeList", sizeTypeList);
					mAct.startActivity(intent);
				}
			} else if (imagePickTypeList.contains("camera") && !imagePickTypeList.contains("album")) {
				showPhotoMenu(act, "camera");
			} else if (imagePickTypeList.contains("camera") && imagePickTypeList.contains("album")) {
				showPhotoMenu(act, "camera_mutil-album");
			}
		}
	}
	/**
	 * Accepts "camera_mutil-album", "camera", "album" and "mutil-album"; any other value shows the
	 * two-item camera/photos sheet.
	 */
	public void showPhotoMenu(Activity act, String imagePickType) {
		mAct = act;
		// Only a PageBaseActivity host gets results routed here automatically through its
		// IActivityEvent.
		if (mAct instanceof PageBaseActivity) {
			// 调用裁剪界面必须实现的父类的onActivityResult
			((PageBaseActivity) mAct).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					handleOnActivityResult(requestCode, resultCode, data);
				}
			});
		}

		// The whole body, including cleanup and launch, is skipped once a sheet exists for this
		// instance.
		if (mActionSheet == null) {
			// 删除残留的临时图片
			new File(Environment.getExternalStorageDirectory()
					+ "/temp.fpg").delete();
			// Removes the files named by the names left from the previous run, before new names
			// are chosen below.
			new File(getPhotoPath()).delete();
			new File(getPhotoCropPath()).delete();

			// The sheet is created even for the direct camera and album paths, because
			// handleCameraEvent and handlePhotoEvent dismiss it and the result code inspects its
			// items.
			mActionSheet = new com.wellebex.gmubase.widget.ActionSheet(act);
			if ("camera_mutil-album".equalsIgnoreCase(imagePickType)) {
				mActionSheet.addActionItem(mActionSheet.new ActionItem(
						"拍照", R.id.hlig_qii_btn_camera, mOnClickListener));
				// 多图时使用。默认先进入自定义相册
				mActionSheet.addActionItem(mActionSheet.new ActionItem(
						"从手机相册选择", R.id.hlig_qii_btn_photos_mutil, mOnClickListener));
				mActionSheet.show();
			} else if ("camera".equalsIgnoreCase(imagePickType)) {
				// Example in crop mode with saveImage: photo<millis>.fng is the raw shot and
				// cropphoto<millis>.jpg the kept crop; the two currentTimeMillis calls may differ
				// by a millisecond.
				if (isCropPhoto) {
					filename = "photo" + System.currentTimeMillis() + ".fng";
					if (saveImage) {
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".jpg";
					} else {
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
					}
				} else {
					if (saveImage) {
						filename = "photo" + System.currentTimeMillis() + ".jpg";
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
					} else {
						filename = "photo" + System.currentTimeMillis() + ".fng";
						cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
					}
				}
				handleCameraEvent();
			} else if ("album".equalsIgnoreCase(imagePickType)) {
				// Only the crop name is needed here, since the picked image is read from the
				// picker's content URI.
				cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				handlePhotoEvent();
			} else if ("mutil-album".equalsIgnoreCase(imagePickType)) {
				if (mAct != null) {
					if (albumInterfaceimpl == null) {
						albumInterfaceimpl = new AlbumInterfaceImpl();
						AlbumActivity.setListener(albumInterfaceimpl);
					}

					if (firstAlbumInterfaceImpl == null) {
						firstAlbumInterfaceImpl = new FirstAlbumInterfaceImpl();
						FirstLoadActivity.setListener(firstAlbumInterfaceImpl);
					}

					Intent intent = new Intent(mAct, FirstLoadActivity.class);
					intent.putExtra("maxCount", maxCount);
					intent.putStringArrayListExtra("sizeTypeList", sizeTypeList);
					mAct.startActivity(intent);
				}
			} else {
				// Default sheet: the camera item and the single-photo item, whose clicks go to
				// mOnClickListener.
				mActionSheet.addActionItem(mActionSheet.new ActionItem(
						"拍照", R.id.hlig_qii_btn_camera, mOnClickListener));
				mActionSheet.addActionItem(mActionSheet.new ActionItem(
						"从手机相册选择", R.id.hlig_qii_btn_photos, mOnClickListener));
				mActionSheet.show();
			}
		}
	}

	private String mCurrentPhotoPath;

	private File createImageFile() throws IOException {
		String imageFileName = getPhotoPath();

		int idx = imageFileName.indexOf("file://");
		if (idx > -1) {
			imageFileName = imageFileName.substring(idx + 7);
		}
		File image = new File(imageFileName);
		image.createNewFile();
		mCurrentPhotoPath = imageFileName;

		 return image;
	}

	/**
	 * Same prefix stripping for the crop path, but mCurrentPhotoPath is left unchanged.
	 */
	private File createImageCropFile() throws IOException {
		String imageFileName = getPhotoCropPath();

		int idx = imageFileName.indexOf("file://");
		if (idx > -1) {
			imageFileName = imageFileName.substring(idx + 7);
		}
		File image = new File(imageFileName);
		image.createNewFile();
		return image;
	}

	public static Uri getImageContentUri(Context context, File imageFile) {
		Uri uri = null;
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			uri = Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		return uri;
	}

	/**
	 * 处理拍照事件
	 * 1.创建位置 2.拍照并保存
	 */
	private void handleCameraEvent() {
		// Dismissing first requires mActionSheet to be non-null, which showPhotoMenu ensures
		// before calling this.
		mActionSheet.dismiss();

		// isSdCardMounted() 在外部存储未挂载时返回 true
		if (!isSdCardMounted()) {
			if (!isOpenCustomCamera) {
				// The runtime camera permission is only checked from API M upward; below that the
				// camera opens directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int i = ContextCompat.checkSelfPermission(mAct, Manifest.permission.CAMERA);
					if(i!= PackageManager.PERMISSION_GRANTED) {
						String[] permissions = new String[] {Manifest.permission.CAMERA};
						// On success the camera opens; on failure only a toast is shown and no
						// result ever reaches handleOnActivityResult.
						PermissionsHelper.checkPermission(mAct, permissions, new PermissionCallBack() {
							@Override
							public void onSucessed(Bundle b) {
								openCamera();
							}

							@Override
							public void onFailed(Bundle b) {
								Toast.makeText(mAct, "缺少相机权限!", 0).show();
							}
						});
					} else {
						openCamera();
					}
				} else {
					openCamera();
				}
			} else {
				// The custom camera writes to outpath, and createImageFile also sets
				// mCurrentPhotoPath, which the result branch reads. If creation throws, the
				// activity is still started without outpath.
				Intent intent = new Intent(mAct, CustomCameraActivity.class);
				try {
					intent.putExtra("swRation", cameraRadioParam.get("swRation").doubleValue());
					intent.putExtra("aspectRatio", cameraRadioParam.get("aspectRatio").doubleValue());
					intent.putExtra("bgPath", cameraBgImage);
					intent.putExtra("outpath", createImageFile().getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				mAct.startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		}
	}

	private void openCamera() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Above API M the output goes through a FileProvider content URI with authority
		// <package>.provider; at or below M a raw file URI is passed. The result branch uses the
		// same "> M" test, so both sides agree on which path holds the photo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Without the output file the camera is not opened.
				ex.printStackTrace();
				return;
			}
			Uri photoURI = FileProvider.getUriForFile(mAct, mAct.getPackageName() + ".provider", photoFile);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		} else {
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(getPhotoPath()));
		}
		mAct.startActivityForResult(imageCaptureIntent,
				REQUEST_CODE_CAMERA);
	}

	/**
	 * 处理获取照片事件
	 * 1. 获取图片 2. 裁剪图片
	 */
	private void handlePhotoEvent() {
		mActionSheet.dismiss();
		Intent imageCropIntent = null;
		// ACTION_OPEN_DOCUMENT is used from API 30, ACTION_PICK below; either way the chosen URI
		// returns under REQUEST_CODE_PHOTOS.
		String aciton = Intent.ACTION_PICK;
		if (Build.VERSION.SDK_INT >= 30 /*Build.VERSION_CODES.R*/) {
			aciton = Intent.ACTION_OPEN_DOCUMENT;
		}
		imageCropIntent = new Intent(aciton, null).setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		mAct.startActivityForResult(imageCropIntent, REQUEST_CODE_PHOTOS);
	}

	/**
	 * Three branches chosen by request code; results other than RESULT_OK are ignored, and the
	 * crop branch also needs non-null data.
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PHOTOS && mAct.RESULT_OK == resultCode) {

			InputStream is = null;
			String value = null;
			String type = null;
			// 校验图片格式
			try {
				is = mAct.getContentResolver().openInputStream(data.getData());
				// The first three bytes become a six-digit hex string for the header test; if
				// opening or reading throws, value stays null and the image is treated as non-GIF.
				byte[] b = new byte[3];
				is.read(b, 0, b.length);
				value = bytesToHexString(b);
			} catch (Exception e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}

			// This is a substring test, so it matches when the 6-character value appears anywhere
			// inside the 8-character constant, not only at its start; a null value is no GIF.
			if (value != null && "47494638".contains(value)) {
				type = "gif";
			}

			// The GIF path reopens the URI and sends the whole file as base64 with its byte count,
			// with no crop, scaling or AcquisitionInterface callback.
			if ("gif".equals(type)) {
				if (is != null) {
					byte[] bytedata = null;
					try {
						InputStream inputStream = mAct.getContentResolver().openInputStream(data.getData());
						// The stream is read to its end; the byte count sent alongside the base64
						// text is that array length.
						bytedata = GmuUtils.readBytes(inputStream);
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Base64.DEFAULT inserts line breaks into the encoded text.
					String base64Text = new String(Base64.encode(bytedata, Base64.DEFAULT));

					LightJSAPI.sendBitmapResult("" + bytedata.length, base64Text);
				}
			} else {
				// With cropping, the result arrives later under REQUEST_CODE_CROP; without it the
				// image is decoded within mMaxWidth by mMaxHeight and sent at once.
				if (isCropPhoto) {
					cropPhoto(data.getData());
				} else {
					Bitmap bmp = decodeUriAsBitmap(data.getData());
					if (bmp != null) {
						LightJSAPI.sendBitmapResult(bmp, mMaxWidth, mMaxHeight);
						if (mAcquisitionInterface != null) {
							mAcquisitionInterface.sendImageAcquisitionBitmapResult(bmp);
						}
					} else { // 图片格式不支持时
						// When decoding fails, the URI's path component is sent, which for a
						// content URI is not a filesystem path.
						LightJSAPI.sendFileResult(data.getData().getPath());
						if (mAcquisitionInterface != null) {
							mAcquisitionInterface.sendImageAcquisitionBitmapResult(null);
						}
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CAMERA
				&& mAct.RESULT_OK == resultCode) {
			Uri uri;
			String path;
			// Above API M, the MediaStore URI for mCurrentPhotoPath is fetched, and a row may be
			// inserted; at or below M, the file URI and raw path come from filename.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				uri = getImageContentUri(mAct, new File(mCurrentPhotoPath));
				path = mCurrentPhotoPath;
			} else {
				uri = Uri.parse(getPhotoPath());
				path = Environment.getExternalStorageDirectory()
						+ "/" + filename;
			}

			// EXIF rotation is read from the saved file before any crop; an unreadable file gives
			// 0.
			int degree = getBitmapDegree(path);

			String filePath;
			if (path.startsWith("file://")) {
				filePath = path.substring("file://".length());
			} else {
				filePath = path;
			}

			if (uri != null) {
				if (isCropPhoto) {
					// With a nonzero rotation, a downsampled copy is rotated and written back over
					// the original as JPEG quality 100, so the crop screen gets upright pixels;
					// savePhotoToSD recycles that bitmap.
					if(uri!=null&&degree!=0){
						Bitmap compressPhoto = getCompressPhoto(uri);
						Bitmap bmp = rotateBitmapByDegree(compressPhoto, degree);

						savePhotoToSD(path, bmp, mAct);
					}

					cropPhoto(uri);
				} else {
					// In this non-crop branch the raw photo is scanned; in crop mode the crop
					// branch scans the cropped file instead.
					if (saveImage) {
						mAct.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}

					// The first decode also tests whether the file can be decoded; with a rotation
					// it is replaced by a rotated copy of getCompressPhoto's downsampled decode.
					Bitmap bmp = decodeUriAsBitmap(uri);

					if (bmp != null) {
						if (degree != 0) {
							bmp = rotateBitmapByDegree(getCompressPhoto(uri), degree);
						}
						// isMulti is true only when the sheet holds the multi-album item, i.e. it
						// was built for "camera_mutil-album"; that selects the send variant with a
						// trailing true flag.
						boolean isMulti = false;
						if (mActionSheet != null && mActionSheet.getItems() != null) {
							List<com.wellebex.gmubase.widget.ActionSheet.ActionItem> items = mActionSheet.getItems();
							for (com.wellebex.gmubase.widget.ActionSheet.ActionItem item :
									items) {
								if (R.id.hlig_qii_btn_photos_mutil == item.getId()) {
									isMulti = true;
									break;
								}
							}

							if (isMulti) {
								if (sizeTypeList != null) {
									LightJSAPI.sendCameraPhotoResult(bmp, mMaxWidth, mMaxHeight, filePath);
								} else {
									LightJSAPI.sendBitmapResult(bmp, mMaxWidth, mMaxHeight, true);
								}
							}
						}

						if (!isMulti) {
							if (sizeTypeList != null) {
								LightJSAPI.sendCameraPhotoResult(bmp, mMaxWidth, mMaxHeight, filePath);
							} else {
								LightJSAPI.sendBitmapResult(bmp, mMaxWidth, mMaxHeight);
							}
						}
						if (mAcquisitionInterface != null) {
							mAcquisitionInterface.sendImageAcquisitionBitmapResult(bmp);
						}
					} else { // 图片格式不支持时
						// On decode failure the file path is sent, through the picker variant when
						// sizeTypeList is set.
						if (sizeTypeList != null) {
							LightJSAPI.sendPickerFileResult(path);
						} else {
							LightJSAPI.sendFileResult(path);
						}

						if (mAcquisitionInterface != null) {
							mAcquisitionInterface.sendImageAcquisitionBitmapResult(null);
						}
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP
				&& mAct.RESULT_OK == resultCode && data != null) {
			// Reads the crop file named by cropPhotoname, which must be unchanged since cropPhoto
			// launched the crop screen.
			int degree = getBitmapDegree(getPhotoCropPath());
			if (saveImage) {
				mAct.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse(getPhotoCropPath())));
			}
			Bitmap bmp = decodeUriAsBitmap(Uri.parse(getPhotoCropPath()));
			if (bmp != null) {
				if (degree != 0) {
					bmp = rotateBitmapByDegree(bmp, degree);
				}
				boolean isMulti = false;
				if (mActionSheet != null && mActionSheet.getItems() != null) {
					List<com.wellebex.gmubase.widget.ActionSheet.ActionItem> items = mActionSheet.getItems();
					for (com.wellebex.gmubase.widget.ActionSheet.ActionItem item :
							items) {
						if (R.id.hlig_qii_btn_photos_mutil == item.getId()) {
							isMulti = true;
							break;
						}
					}

					if (isMulti) {
						LightJSAPI.sendBitmapResult(bmp, mMaxWidth, mMaxHeight, true);
					}
				}

				if (!isMulti) {
					LightJSAPI.sendBitmapResult(bmp, mMaxWidth, mMaxHeight);
				}
				if (mAcquisitionInterface != null) {
					mAcquisitionInterface.sendImageAcquisitionBitmapResult(bmp);
				}
			} else { // 图片格式不支持时
				// The path sent here is a fixed photo_crop.jpg under the storage root, independent
				// of cropPhotoname.
				LightJSAPI.sendFileResult(Environment.getExternalStorageDirectory() + "/photo_crop.jpg");
				if (mAcquisitionInterface != null) {
					mAcquisitionInterface.sendImageAcquisitionBitmapResult(null);
				}
			}
		}
	}

	public static String savePhotoToSD(String fileName, Bitmap bitmap, Context context) {
		FileOutputStream outStream = null;
		String file_path = null;
		try {
			outStream = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG,
					100, outStream);
			file_path = fileName;
		} catch (Exception e) {
			e.printStackTrace();
			file_path = null;
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (bitmap != null) {
					// 释放Bitmap对象
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file_path;
	}

	/**
	 * Two decoder passes: a bounds-only pass reads the size, then a real decode uses a sample size
	 * from the smaller of screen size and the configured maximum. Returns null on unknown bounds
	 * or IOException.
	 */
	public Bitmap getCompressPhoto(Uri path) {
		InputStream input = null;
		BitmapFactory.Options options;
		try {
			input = mAct.getContentResolver().openInputStream(path);
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// 图片采样精度
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(input, null, options);
			input.close();
			input = null;

			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;

			// The bounds pass reports -1 when the decoder could not read the image header.
			if (originalWidth == -1 || originalHeight == -1) {
				return null;
			}

			// 图片分辨率以手机屏幕分辨率为标准
			float maxHeight = ScreenUtils.getScreenHeight(mAct) > mMaxHeight ? mMaxHeight : ScreenUtils
					.getScreenHeight(mAct);
			float maxWidth = ScreenUtils.getScreenWidth(mAct) > mMaxWidth ? mMaxWidth : ScreenUtils
					.getScreenWidth(mAct);
			int sampleSize = 1;
			// Example: a 4000x3000 image with maxWidth = 1080 gives sampleSize = (int)(4000 / 1080) = 3; a
			// square image matches neither branch and keeps sampleSize = 1.
			if (originalWidth > originalHeight && originalWidth > maxWidth) {
				sampleSize = (int) (originalWidth / maxWidth);
			} else if (originalWidth < originalHeight && originalHeight > maxHeight) {
				sampleSize = (int) (originalHeight / maxHeight);
			}
			// Integer division of a side only slightly above the limit can still give 1, and sampleSize is
			// forced to at least 1 because inSampleSize must be positive.
			if (sampleSize <= 0)
				sampleSize = 1;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			input = mAct.getContentResolver().openInputStream(path);
			// The decoder rounds inSampleSize down to a power of two, so the example's 3 decodes a
			// 4000x3000 image at 2000x1500; finally closes this second stream.
			Bitmap newBitmap = BitmapFactory.decodeStream(input, null, options);
			return newBitmap;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception io) {
					// ignore
				}
			}
		}
		return null;
	}

	/**
	 * Only EXIF ROTATE_90, ROTATE_180 and ROTATE_270 map to a degree; other tags, flips included,
	 * and an IOException give 0.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			if (path.startsWith("file://")) {
				path = path.substring("file://".length());
			}

			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * On OutOfMemoryError the input bitmap is returned untouched; otherwise the input is recycled
	 * only when createBitmap returned a new object, which it need not do for a zero-degree matrix.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Bounds are the configured maxima when both are positive, otherwise the display size in
	 * pixels; ImageTool does the decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		int width = 0;
		int height = 0;
		if (mMaxWidth > 0 && mMaxHeight > 0) {
			width = mMaxWidth;
			height = mMaxHeight;
		} else { //按屏幕宽高输出
			DisplayMetrics dm = new DisplayMetrics();
			mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		return ImageTool.decodeUriAsBitmap(mAct, uri,
				width,
				height);
	}

	private boolean isSdCardMounted() {
		return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Resets both file names with the same rules as the direct camera path in showPhotoMenu, then
	 * dispatches on the clicked item's id.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isCropPhoto) {
				filename = "photo" + System.currentTimeMillis() + ".fng";
				if (saveImage) {
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".jpg";
				} else {
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				}
			} else {
				if (saveImage) {
					filename = "photo" + System.currentTimeMillis() + ".jpg";
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				} else {
					filename = "photo" + System.currentTimeMillis() + ".fng";
					cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				}
			}

			if (v.getId() == R.id.hlig_qii_btn_camera) {
				handleCameraEvent();
			} else if (v.getId() == R.id.hlig_qii_btn_photos) {
				// The photo path always uses a .fng crop name, whatever saveImage says.
				cropPhotoname = "cropphoto" + System.currentTimeMillis() + ".fng";
				handlePhotoEvent();
			} else if (v.getId() == R.id.hlig_qii_btn_photos_mutil) {
				// Closes the sheet before opening the album, since no activity result returns to
				// dismiss it later.
				if (mActionSheet != null) {
					mActionSheet.dismiss();
				}

				if (mAct != null) {
					if (albumInterfaceimpl == null) {
						albumInterfaceimpl = new AlbumInterfaceImpl();
						AlbumActivity.setListener(albumInterfaceimpl);
					}

					if (firstAlbumInterfaceImpl == null) {
						firstAlbumInterfaceImpl = new FirstAlbumInterfaceImpl();
						FirstLoadActivity.setListener(firstAlbumInterfaceImpl);
					}
					Intent intent = new Intent(mAct, FirstLoadActivity.class);
					intent.putExtra("maxCount", maxCount);
					intent.putStringArrayListExtra("sizeTypeList", sizeTypeList);
					mAct.startActivity(intent);
				}
			}
		}
	};

	public String getPhotoPath() {
		return "file://" + Environment.getExternalStorageDirectory()
				+ "/" + filename;
	}

	public String getPhotoCropPath() {
		return "file://" + Environment.getExternalStorageDirectory()
				+ "/" + cropPhotoname;
	}

	/**
	 * Builds the system crop intent whose output is the crop file; the result returns under
	 * REQUEST_CODE_CROP.
	 */
	public void cropPhoto(Uri uri) {
		//调用系统裁剪功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		//设置宽高比例
		if (mAspectX > 0 && mAspectY > 0) {
			// Equal ratios send the same aspect extras as the unset case below.
			if (mAspectX == mAspectY) {
				intent.putExtra("aspectX", 9998);
				intent.putExtra("aspectY", 9999);
			} else {
				intent.putExtra("aspectX", mAspectX);
				intent.putExtra("aspectY", mAspectY);
			}
		} else {
			intent.putExtra("aspectX", 9998);
			intent.putExtra("aspectY", 9999);

			//如果未设置宽高比例，最大高设为最大宽
			mMaxHeight = mMaxWidth;
		}
		//设置裁剪图片的宽高
		if (mMaxWidth > 0 && mMaxHeight > 0) {
			intent.putExtra("outputX", mMaxWidth);
			intent.putExtra("outputY", mMaxHeight);
		}
		intent.putExtra("scale", true);
		//若超出指定大小的话就缩放保存至指定大小
		intent.putExtra("scaleUpIfNeeded", true);
		// 将数据保存在Uri中
		intent.putExtra("return-data", false);
		// Above API M the crop file is created and shared through FileProvider, with read and
		// write granted to each activity that resolves the crop intent and to this package,
		// because another app writes the output; at or below M a raw file URI is used.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			File photoFile = null;
			try {
				photoFile = createImageCropFile();
			} catch (IOException ex) {
				// Without the output file the crop is not started.
				ex.printStackTrace();
				return;
			}
			Uri photoURI = FileProvider.getUriForFile(mAct, mAct.getPackageName()
					+ ".provider", photoFile);

			List<ResolveInfo> resInfoList = mAct.getPackageManager()
					.queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			if (resInfoList.size() != 0) {
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					mAct.grantUriPermission(packageName, photoURI, Intent
							.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}
			mAct.grantUriPermission(mAct.getPackageName(), photoURI,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(getPhotoCropPath()));
		}
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		mAct.startActivityForResult(intent,
				REQUEST_CODE_CROP);
	}

	/**
	 * Receives the decoded bitmap, or null when decoding failed; GIF and album selections do not
	 * reach it.
	 */
	public interface AcquisitionInterface{
		void sendImageAcquisitionBitmapResult(Bitmap bitmap);
	}

	/**
	 * 缩略照片选择监听器
	 */
	class AlbumInterfaceImpl implements AlbumActivity.AlbumInterface {
		/**
		 * Both listener classes have the same bodies: they forward the shared
		 * Bimp.tempSelectBitmap with the current maxima, read when the callback fires.
		 */
		@Override
		public void onReceivedSelectedPhotos() {
			//回传选中照片集合
			LightJSAPI.sendMultiSelectedPhotosResult(
					Bimp.tempSelectBitmap, mMaxWidth, mMaxHeight);
		}

		@Override
		public void onReceivedPickPhotos(boolean isOriginal) {
			//单一选择一张照片，当isOriginal为true时取原图，否则取缩略图
			LightJSAPI.sendPickPhotoResult(Bimp.tempSelectBitmap,
					mMaxWidth, mMaxHeight, isOriginal);
		}
	}

	/**
	 * Kept so the listener is registered with AlbumActivity only once per instance.
	 */
	private AlbumInterfaceImpl albumInterfaceimpl = null;

	/**
	 * 第一次加载所有照片路径监听器
	 */
	class FirstAlbumInterfaceImpl implements FirstLoadActivity.AlbumInterface {
		/**
		 * Same forwarding as AlbumInterfaceImpl, registered with FirstLoadActivity instead.
		 */
		@Override
		public void onReceivedSelectedPhotos() {
			//回传选中照片集合
			LightJSAPI.sendMultiSelectedPhotosResult(
					Bimp.tempSelectBitmap, mMaxWidth, mMaxHeight);
		}

		@Override
		public void onReceivedPickPhotos(boolean isOriginal) {
			//单一选择一张照片，当isOriginal为true时取原图，否则取缩略图
			LightJSAPI.sendPickPhotoResult(Bimp.tempSelectBitmap,
					mMaxWidth, mMaxHeight, isOriginal);
		}
	}

	/**
	 * Kept so the listener is registered with FirstLoadActivity only once per instance.
	 */
	private FirstAlbumInterfaceImpl firstAlbumInterfaceImpl = null;

	/**
	 * Null until createImageFile has run on this instance.
	 */
	public String getCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}

	/**
	 * Two uppercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF"; null or empty input
	 * returns null.
	 */
	private static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking maps a negative byte to 0..255, e.g. (byte) -1 becomes 255 and "FF".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v).toUpperCase();
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
}

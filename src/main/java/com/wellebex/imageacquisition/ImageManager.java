/*
 * Validates a local image and compresses it into a new JPEG-encoded file beside the original. The
 * list-taking compressAndSave resolves the common path and derives the target name. It then checks
 * existence, type, resolution and quality in that order, and only then calls the path-based
 * compressAndSave. That method decodes the image, optionally scales it and re-encodes it. Every
 * outcome comes back as an ImageResult holding a result code plus either the file or a message.
 */
package com.wellebex.imageacquisition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ImageManager {

	public static final String RESULT_OK = "0000";
	public static final String RESULT_ERROR = "0001";
	public static final String RESULT_ILLEGAL_RESOLUTION = "C0002";
	public static final String RESULT_ILLEGAL_QUALITY = "C0003";
	public static final String RESULT_FILE_NOT_FOUND = "0100";
	public static final String RESULT_NOT_SUPPORT_IMAGE_TYPE = "C0001";

	/**
	 * 图片压缩并保存，生成新的压缩后的文件，按分辨率和图像质量压缩
	 * @param lightRes
	 * @param resolution
	 * @param quality
	 * @return
	 */
	public static ImageResult compressAndSave(String lightRes, double resolution, int quality, List<Integer> supportImageType) {
		File targetFile;
		//获取到通用路径
		String filePath = GmuUtils.getCommonFilePath(lightRes);


		// 生成文件名，已经包含了压缩的参数
		//需要判断通用路径中是否包有“.”，如果有，则添加标志后缀
		int seIndex = filePath.lastIndexOf(".");
		if( seIndex > 0){
			// Example: /sdcard/a/photo.png with resolution 0.5 and quality 80 gives
			// /sdcard/a/photo_compress_0.5_80.image; a path with no dot, or a dot only at index 0,
			// gets the suffix appended to the whole path.
			String targetFileName = filePath.substring(0, seIndex) + "_compress_" + resolution + "_" + quality + ".image";
			targetFile = new File(targetFileName);
		}else{
			targetFile = new File(filePath + "_compress_" + resolution + "_" + quality + ".image");
		}

        int imageType = ImageUtils.getImageType(new File(filePath));

        // A null or empty list means every type in the default list is accepted; only the local
        // parameter is reassigned.
        if (supportImageType == null || supportImageType.isEmpty()) {
            // 默认全部支持
            supportImageType = Arrays.asList(2, 1, 3);
        }

        // 0 表示不是图片文件或文件不存在
        if( imageType == 0){
            // The checks run in order, so a missing file is reported before any bad resolution or
            // quality.
            return new ImageResult(ImageManager.RESULT_FILE_NOT_FOUND, "图片文件不存在");
        }else if( !supportImageType.contains(imageType)){
            return new ImageResult(ImageManager.RESULT_NOT_SUPPORT_IMAGE_TYPE, "不支持的图片类型");
		}else if( resolution <= 0 || resolution > 1 ){
			return new ImageResult(ImageManager.RESULT_ILLEGAL_RESOLUTION, "resolution非法值");
		}else if( quality < 0 || quality > 100){
			return new ImageResult(ImageManager.RESULT_ILLEGAL_QUALITY, "quality非法值");
		}else{
			File file = compressAndSave(filePath, targetFile.getAbsolutePath(), resolution, quality);
			if( file != null ){
				return new ImageResult(ImageManager.RESULT_OK, file);
			}else{
				return new ImageResult(ImageManager.RESULT_ERROR, "压缩失败");
			}
		}

	}

	/**
	 * 图片压缩并保存，生成新的压缩后的文件，按分辨率和图像质量压缩
	 * @param srcPath 原图片路径
	 * @param targetPath 目标路径
	 * @param resolution	浮点型，缩放比例，0~1
	 * @param quality	图像质量，0~100
	 * @return 若压缩失败，返回null
	 */
	public static File compressAndSave(String srcPath, String targetPath, double resolution, int quality){
		File targetFile = null;

		File srcFile = new File(srcPath);
		if(srcFile.exists()){
			Bitmap srcBitmap = BitmapFactory.decodeFile(srcPath);
			if (srcBitmap != null) {
				targetFile = new File(targetPath);
				// Only a factor strictly between 0 and 1 scales the bitmap; 1 re-encodes at full
				// size. Both branches write JPEG whatever the source format, and a failed save
				// turns the result into null.
				if( resolution < 1 && resolution >0){
					Bitmap scaleBitmap = ImageUtils.compressByScale(srcBitmap, resolution , true);
					//压缩图片并保存压缩图片
					boolean save = ImageUtils.save(scaleBitmap, targetFile, Bitmap.CompressFormat.JPEG, quality, true);
					if (!save) {
						targetFile = null;
					}
				}else{
					boolean save = ImageUtils.save(srcBitmap, targetFile, Bitmap.CompressFormat.JPEG, quality, true);
					if (!save) {
						targetFile = null;
					}
				}
			}
		}
		return targetFile;
	}

	public static class ImageResult{

		private String resultCode;
		private Object resultData;
		private String msg;

		/**
		 * Overloads are chosen by argument type: a String second argument binds to the message
		 * constructor and any other object to the data one, leaving the other field null.
		 */
		public ImageResult(String resultCode, Object resultData) {
			this.resultCode = resultCode;
			this.resultData = resultData;
		}

		public ImageResult(String resultCode, String msg) {
			this.resultCode = resultCode;
			this.msg = msg;
		}

		public String getResultCode() {
			return resultCode;
		}

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}

		public Object getResultData() {
			return resultData;
		}

		public void setResultData(Object resultData) {
			this.resultData = resultData;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

}

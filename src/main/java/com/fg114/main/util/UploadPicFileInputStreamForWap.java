/*
 * Passes one fresh UploadImageData per picture to the superclass constructor, so the body keeps
 * the same layout with default info records.
 */
package com.fg114.main.util;

import com.fg114.main.service.dto.UploadImageData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The upload body of the web-page (h5) picture upload: the same format as
 * UploadPicFileInputStream, each picture with an empty info record.
 */
public class UploadPicFileInputStreamForWap extends UploadPicFileInputStream {

	public UploadPicFileInputStreamForWap(ArrayList<String[]> pictureData) throws IOException {
		super(emptyInfos(pictureData.size()), pictureData);
	}

	/**
	 * Static, because it runs inside the super(...) call before the instance exists.
	 */
	private static List<UploadImageData> emptyInfos(int count) {
		List<UploadImageData> infos = new ArrayList<UploadImageData>();
		for (int i = 0; i < count; i++) {
			infos.add(new UploadImageData());
		}
		return infos;
	}
}

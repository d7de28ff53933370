/*
 * Builds the whole upload body up front as a list of streams. Each picture contributes small
 * in-memory streams for its length prefixes and info bytes, followed by its open file stream. One
 * SequenceInputStream reads the list back in order, and both read methods delegate to it. The
 * constructor opens every picture file and close() closes each part, so the caller owns closing
 * after the body is sent.
 */
package com.fg114.main.util;

import com.fg114.main.service.dto.UploadImageData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One upload body holding several pictures. For each picture, in order: a 4-byte big-endian
 * length and that many bytes of UTF-8 JSON of its UploadImageData, then an 8-byte big-endian
 * length and the file's bytes. pictureData.get(i)[1] is the file of infos.get(i).
 */
public class UploadPicFileInputStream extends InputStream {

	private final List<InputStream> parts = new ArrayList<InputStream>();
	private final SequenceInputStream in;
	private final StringBuilder infoSizes = new StringBuilder();

	public UploadPicFileInputStream(List<UploadImageData> infos, ArrayList<String[]> pictureData) throws IOException {
		try {
			// The loop runs over pictureData's size, so infos must have at least that many entries
			// or get(i) throws; extra infos are ignored.
			for (int i = 0; i < pictureData.size(); i++) {
				byte[] info = JsonUtils.toJson(infos.get(i)).getBytes(StandardCharsets.UTF_8);
				File file = new File(pictureData.get(i)[1]);
				InputStream fileIn = new FileInputStream(file);
				parts.add(new ByteArrayInputStream(ByteBuffer.allocate(4).putInt(info.length).array()));
				parts.add(new ByteArrayInputStream(info));
				// The 8-byte length is File.length() taken when the stream is built, so the file
				// must not change before it is read.
				parts.add(new ByteArrayInputStream(ByteBuffer.allocate(8).putLong(file.length()).array()));
				parts.add(fileIn);
				// A comma goes before every size but the first: info records of 120 and 98 bytes
				// give "120,98".
				infoSizes.append(infoSizes.length() == 0 ? "" : ",").append(info.length);
			}
		} catch (IOException e) {
			// A picture file that cannot be opened makes close() shut the parts already opened
			// before rethrowing; in is never assigned then.
			close();
			throw e;
		}
		in = new SequenceInputStream(Collections.enumeration(parts));
	}

	/**
	 * The byte sizes of the pictures' info records, comma-separated in picture order.
	 */
	public String getImageOtherSizeList() {
		return infoSizes.toString();
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		for (InputStream part : parts) {
			part.close();
		}
	}
}

/*
 * Replacement API, module Communal: file download and avatars (bytes, not JSON).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CommunalHandler {
	public CommunalHandler(ApiServer api) {
		final ServerState state = api.state;
		api.register("Communal/Communal/getFile", r -> {
			ServerState.StoredFile f;
			synchronized (state) {
				f = state.files.get(r.get("fileid"));
			}
			if (f == null || !ServerState.hash(f.data).equals(r.get("filehash"))) {
				return ApiServer.fail(404, "文件不存在");
			}
			r.binary = f.data;
			return null;
		});
		api.register("Communal/Communal/avatar", r -> {
			ServerState.StoredFile f;
			synchronized (state) {
				f = state.files.get("avatar:" + r.get("type") + ":" + r.get("id"));
			}
			r.binary = f != null ? f.data : defaultAvatar(r.get("id"));
			return null;
		});
	}

	/** A plain 16x16 PNG coloured by the id, so avatars tell people apart. */
	static byte[] defaultAvatar(String id) throws java.io.IOException {
		int rgb = 0x404040 | (id.hashCode() * 40503 & 0xbfbfbf);
		byte[] raw = new byte[16 * (1 + 16 * 3)];
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				int at = y * 49 + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(raw);
		d.close();
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes("US-ASCII"));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}

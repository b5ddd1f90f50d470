package server;

import com.alibaba.fastjson.JSONObject;

/** Image uploads (e.homeapp.example/api/image/upload): the file part is kept under its md5 and served back by {@link Images}. */
final class Uploads {

	static void install(Server s) {
		s.route("e", "/api/image/upload", r -> {
			byte[] file = r.files.get("file");
			if (file == null || file.length == 0) {
				return Server.ok(0, "没有图片");
			}
			String md5 = Md5.hex(file);
			s.store().uploads.put(md5, file);
			String base = Server.IMAGES + "/static/images/";
			JSONObject img = new JSONObject(true);
			img.put("md5", md5);
			img.put("ext", "jpg");
			img.put("image_md5", md5);
			img.put("image_ext", "jpg");
			img.put("image_url", base + "upload/" + md5 + ".jpg");
			img.put("thumb_url", base + "thb2/180x210/" + md5.substring(0, 2) + "/" + md5 + ".jpg");
			img.put("big_url", base + "thb/640x860/" + md5.substring(0, 2) + "/" + md5 + ".jpg");
			JSONObject o = Server.ok(1, "");
			o.put("data", img);
			return o;
		});
	}
}

/*
 * Uploads a photo file on a background UploadTask and turns the server's XML reply into a single
 * picture object.
 */
package Requests;

import android.content.Context;
import android.widget.ProgressBar;

import core.Core;

import data.UPicture;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;

import worker.UploadTask;

public class ImageUploader extends BaseXmlRequest {
	public void Upload(Context ctx, String image_path, ProgressBar progress){
		requestType = Core.REQUEST_UPLOADPHOTO;
		UploadTask worker = new UploadTask(ctx, Core.REQUEST_UPLOADPHOTO, progress);
		// This object is registered for both outcomes before execute starts the upload of
		// image_path.
		worker.addOkCallback(this);
		worker.addErrorCallback(this);
		worker.execute(image_path);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		ArrayList<UPicture> photos = UPicture.ParsePhotos(Core.REQUEST_UPLOADPHOTO, rsp.answerData);
		// Only the first parsed picture is returned, and a reply with no pictures yields null, so
		// callers must handle a null result.
		if (photos.size()>0){
			return photos.get(0);
		}
		return null;
	}
}

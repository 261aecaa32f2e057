package Requests;

import android.content.Context;
import android.widget.ProgressBar;

import data.UPicture;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;

import worker.UploadTask;

public class ImageUploader extends BaseXmlRequest {
	public void Upload(Context ctx, String image_path, ProgressBar progress){
		requestType = 4;
		UploadTask worker = new UploadTask(ctx, 4, progress);
		worker.addOkCallback(this);
		worker.addErrorCallback(this);
		worker.execute(image_path);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		ArrayList<UPicture> photos = UPicture.ParsePhotos(4, rsp.answerData);
		if (photos.size()>0){
			return photos.get(0);
		}
		return null;
	}
}

package Requests;

import android.content.Context;
import android.widget.ProgressBar;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

import worker.UploadATask;

public class AvatarUploader extends BaseXmlRequest {
	public void Upload(Context ctx, String image_path, ProgressBar progress){
		requestType = 18;
		UploadATask worker = new UploadATask(ctx, 18, progress);
		worker.addOkCallback(this);
		worker.addErrorCallback(this);
		worker.execute(image_path);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		CVarContainer rez = new CVarContainer(rsp.requestType);
		Element photo = (Element)rsp.answerData.getElementsByTagName("photo").item(0);
		rez.push("path", photo.getAttribute("path"));
		return rez;
	}
}

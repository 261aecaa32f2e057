/*
 * Starts an avatar upload of a local image file on a background UploadATask and reads the server's
 * XML reply into a key-value container holding the stored path.
 */
package Requests;

import android.content.Context;
import android.widget.ProgressBar;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

import worker.UploadATask;

public class AvatarUploader extends BaseXmlRequest {
	public void Upload(Context ctx, String image_path, ProgressBar progress){
		requestType = Core.REQUEST_UPLOAD_AVA;
		UploadATask worker = new UploadATask(ctx, Core.REQUEST_UPLOAD_AVA, progress);
		// This object is registered as both the success and the error callback before execute, so
		// both are in place when the task starts.
		worker.addOkCallback(this);
		worker.addErrorCallback(this);
		worker.execute(image_path);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		CVarContainer rez = new CVarContainer(rsp.requestType);
		// Only the first photo element of the reply is read, and its path attribute becomes the
		// "path" entry.
		Element photo = (Element)rsp.answerData.getElementsByTagName("photo").item(0);
		rez.push("path", photo.getAttribute("path"));
		return rez;
	}
}

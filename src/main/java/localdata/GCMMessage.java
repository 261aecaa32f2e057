/*
 * Holds one push message as plain public fields: three integer codes (action, object, subject) and
 * six strings for text, title, image, link, button and button image. The constructor only copies
 * its arguments.
 */
package localdata;

public class GCMMessage {

    public int action;
    public int object;
    public int subject;
    public String message;
    public String title;
    public String img;
    public String url;
    public String btn;
    public String btnimg;

    public GCMMessage(int act, int obj, int subj, String msg, String title, String img, String url, String btn, String btnimg) {
        this.action = act;
        this.object = obj;
        this.subject = subj;
        this.message = msg;
        this.title = title;
        this.img = img;
        this.url = url;
        this.btn = btn;
        this.btnimg = btnimg;
    }
}

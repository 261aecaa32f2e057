/*
 * Singleton giving indexed access to the frame catalogue, a framestab deserialized from the asset
 * frames.ser and grouped by integer type. The catalogue is read once by the first setContext call.
 * That call comes either directly from getInstance(Context) or off the main thread through
 * BGFramesWorker. The no-argument getInstance returns null until one of those paths has stored a
 * context.
 */
package DataHelpers;

import LanreRa.frameInfo;
import LanreRa.framestab;

import android.content.Context;
import android.os.AsyncTask;

import interfaces.ICommandDoneCallback;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.Comparator;

public class FramesHelper {
    private Context contex;
    private framestab framesMap;
    public static FramesHelper getInstance(Context context) {
        FramesHelper.SingletonHolder.instance.setContext(context);
        return FramesHelper.SingletonHolder.instance;
    }

    // Loads the frames table on a background thread and notifies the callback when done
    public static void initInstance(Context context, ICommandDoneCallback callBack) {
        new BGFramesWorker(context, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static FramesHelper getInstance() {
        if (FramesHelper.SingletonHolder.instance.contex != null) {
            return FramesHelper.SingletonHolder.instance;
        } else {
            return null;
        }
    }

    private static class SingletonHolder {
        private static final FramesHelper instance = new FramesHelper();
    }

    private FramesHelper() {
        framesMap = new framestab();
    }

    public int getFramesTypesCount(){
        return framesMap.frames.size();
    }

    public int getFramesCount(int id){
        if (!framesMap.frames.containsKey(id)){
            return 0;
        }
        if (framesMap.frames.get(id) != null)
            return framesMap.frames.get(id).size();
        return 0;
    }

    public frameInfo getFrame(int type, int id){
        if (!framesMap.frames.containsKey(type)){
            return null;
        }
        if (framesMap.frames.get(type) != null)
            return framesMap.frames.get(type).get(id);
        return null;
    }

    /**
     * Builds a name such as frame_3_type for type 3; getIdentifier returns 0 when no such string
     * exists, getString then throws, and the catch turns that into N/A.
     */
    public String getTypeName(int type){

        String id = "frame_"+String.valueOf(type)+"_type";

        int resid = contex.getResources().getIdentifier(id, "string", contex.getPackageName());

        try {
            return contex.getResources().getString(resid);
        } catch (Exception exc){
            return "N/A";
        }
    }

    public void setContext(Context cont){
        this.contex = cont;
        // Loads only while the table is empty, so later calls just swap the context. If opening or
        // reading the asset fails, the error is printed and the empty table stays, so the next
        // setContext tries again.
        if (framesMap.frames.size() == 0) {
            try {
                InputStream file = contex.getAssets().open("frames.ser");
                InputStream buffer = new BufferedInputStream(file);
                ObjectInput input = new ObjectInputStream(buffer);
                try {
                    framesMap = (framestab) input.readObject();


                } finally {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public
    class CustomComparator implements Comparator<frameInfo> {
        @Override
        public int compare(frameInfo lhs, frameInfo rhs) {
            // Orders frames by the digits in their names, so frame12 sorts after frame3 instead of
            // before it as plain text would; a name with no digits makes parseInt throw.
            return Integer.parseInt(lhs.name.replaceAll("[^\\d]", ""))-Integer.parseInt(rhs.name.replaceAll("[^\\d]", ""));
        }
    }

    public static class BGFramesWorker extends AsyncTask<String, Integer, Boolean> {

        ICommandDoneCallback callBack;
        private Context cont;
        public BGFramesWorker(Context cont, ICommandDoneCallback callBack){
            this.cont = cont;
            this.callBack = callBack;
        }
        /**
         * Runs on a pool thread so the asset read does not block the UI. It writes the shared
         * singleton, so code that needs the loaded catalogue has to wait for the callback.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            FramesHelper.SingletonHolder.instance.setContext(cont);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {

            if (callBack != null)
                callBack.onCommandDone();

        }

    }

}

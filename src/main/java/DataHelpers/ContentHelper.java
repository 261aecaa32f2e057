/*
 * Chooses the content server this app downloads from. On the first setContext it reads the URL
 * list from resources url_path_0 onward and starts from the saved "favServer" index. It then
 * launches one Downloader per server to time the download of that server's speedtest.file. Each
 * result lands in times, keyed by server index, and once every server has reported, the fastest
 * one becomes favServer, is sent as an analytics event and is saved back to settings. Until then
 * getServer returns the saved or first server.
 */
package DataHelpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import tortevan.es.R;

import tools.GAnalyticsHelper;
import tools.SettingsHolder;

public class ContentHelper {

    private Context            contex;

    private String             favServer;
    private ArrayList<String>  servers = new ArrayList<>();
    /**
     * Measured download time in milliseconds per server index; one entry per index, so the pick
     * waits until every server has reported.
     */
    private HashMap<Integer, Long> times   = new HashMap<Integer, Long>();



    private ContentHelper(){}

    public static ContentHelper getInstance(Context context){
        SingletonHolder.instance.setContext( context );
        return SingletonHolder.instance;
    }

    /**
     * Each task runs asynchronously, so results arrive in any order; the selection happens in
     * onPostExecute.
     */
    private void speedTest(){

        for (int i = 0; i < servers.size(); i++) {
            Downloader d = new Downloader(contex, i);
            d.execute( new String[]{""} );
        }
    }

    public void setContext(Context context) {
        contex = context;

        // The empty-list check makes loading and speed testing happen only once per process,
        // whatever context later calls pass.
        if (servers.size() == 0){

            int cnt = contex.getResources().getInteger(R.integer.servers_cnt);

            for(int i=0; i<cnt; i++){
                servers.add(contex.getResources().getString(contex.getResources().getIdentifier("url_path_"+String.valueOf(i), "string", contex.getPackageName())));//Set url
            }

            int sNum = SettingsHolder.getInstance(context).getInt("favServer", 0);

            // A saved index outside the list falls back to server 0: with 2 servers, a saved 3
            // gives servers.get(0). A saved 0 takes the else branch and gives the same server.
            if (sNum > 0 && sNum < servers.size()){
                favServer =  servers.get(sNum);
            }else{
                favServer = servers.get(0); // Take 0th server available
            }

            speedTest();

        }
    }

    public String getServer() {
        return favServer;
    }

    private static class SingletonHolder{
        private static final ContentHelper instance = new ContentHelper();
    }


    /**
     * Times one server's test download in the background and records the result on the main
     * thread, where AsyncTask runs onPostExecute.
     */
    public class Downloader extends AsyncTask<String, Integer, Long> {

        Context  contex;
        int      sNum;
        URL      urlToTest;

        public Downloader(Context context, int serverNum){

            contex = context;
            sNum = serverNum;
            try {
                urlToTest = new URL(servers.get(sNum) + "speedtest.file");
            } catch (MalformedURLException e) {
            }
        }

        private boolean isOnline() {
            ConnectivityManager cm =
                    (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }

        @Override
        protected Long doInBackground(String... str) {

            // This large value is returned when offline, on an I/O error or on a length mismatch,
            // so a failing server cannot become the minimum.
            Long time = 999999999L;

            if(!isOnline()){
                return time;
            }

            try{

                GregorianCalendar calendarStart    = new GregorianCalendar();

                URLConnection connection = urlToTest.openConnection();
                connection.connect();
                // The length comes from the first connection, while the body is read through a
                // second stream from openStream; both connects count in the time.
                int lenghtOfFile = connection.getContentLength();
                long total = 0;
                // download the file
                InputStream input = new BufferedInputStream(urlToTest.openStream());
                byte[] data = new byte[1024];
                int count;
                try {
                    while ((count = input.read(data)) != -1) {
                        total += count;
                    }
                } finally {
                    input.close();
                }

                GregorianCalendar calendarEnd    = new GregorianCalendar();

                // Time counts only when the byte count matches the reported length. For a
                // 512000-byte file fully read, the elapsed milliseconds are kept. An unknown
                // length of -1 never matches, so the value stays at its failure default.
                if (total == lenghtOfFile) time = calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis();
                return time;
            } catch (IOException e) {
                return time;
            }
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {

            times.put(sNum, result);

            // Example: times {0: 999999999, 1: 420, 2: 310} picks server 2. The comparison is
            // strict, so if every server failed the result stays -1 and favServer is unchanged.
            if(times.size() == servers.size()){
                Long time = 999999999L;
                int server = -1;
                for (Map.Entry<Integer, Long> entry : times.entrySet()) {

                    if (entry.getValue() < time) {
                        time   = entry.getValue();
                        server = entry.getKey();
                    }
                }

                // Выбираем самый быстрый сервер, пишем в нашу переменную, записываем в настройки

                if (server != -1){
                    favServer =  servers.get(server);

                    Tracker t = GAnalyticsHelper.getInstance(this.contex).getTracker();

                    // Build and send an Event.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(this.contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(this.contex.getResources().getString(R.string.ga_event_action_user_choose_server))
                            .setLabel(favServer)
                            .build());

                    // Stores the index rather than the URL, so setContext on a later start reads
                    // it back through the index range check.
                    SettingsHolder.getInstance(this.contex).putInt("favServer", server);

                }
            }

        }

        protected void onPreExecute() {}
    }
}

/*
 * Caches PUser records in memory by user id and fills views with a user's name, photo, like count
 * or upload count. fillUserField fills a view at once on a cache hit. On a miss, it queues the
 * field, view and context in tasks and sends at most one RequestUserInfo per id while that id is
 * in waitResponse. onRequestOk stores the user, applies and drops all queued fills for that id,
 * and clears the pending mark. onRequestFail does nothing, so after a failure the id stays pending
 * and its fills stay queued.
 */
package tools;

import Requests.RequestUserInfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.Core;

import data.ErrorResponse;
import data.PUser;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Store user info in memory. Perform async requests to fill items with in-memory info.
 */
public class UserStorage implements IRequestCallback {

    /**
     * Field codes for fillUserField; any other value changes nothing on a hit and is skipped when
     * queued fills are drained.
     */
    public static final int USER_FIELD_NAME = 1;
    public static final int USER_FIELD_IMG = 2;
    public static final int USER_FIELD_LIKES = 3;
    public static final int USER_FIELD_UPLOADS = 4;



    /**
     * Views waiting for a user's data, in call order; the list is removed once applied.
     */
    private HashMap<Integer, ArrayList<OperationInfo>> tasks = new HashMap<>();
    private HashMap<Integer, PUser> users = new HashMap<>();
    /**
     * Ids with a request in flight, used to send one request per id.
     */
    private HashSet<Integer> waitResponse = new HashSet<>();

    public static UserStorage getInstance() {
        return UserStorage.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final UserStorage instance = new UserStorage();
    }

    private UserStorage(){
    }

    /**
     * Changes only an already cached user; unknown ids are ignored and not fetched.
     */
    public void modifyUserPic(int userID, String photo) {
        if (this.users.containsKey(userID)){
            this.users.get(userID).photo = photo;
        }
    }

    /**
     * Replaces only an existing entry and does not refresh views that were already filled.
     */
    public void modifyUser(int userID, PUser user){
        if (this.users.containsKey(userID)){
            this.users.put(userID, user);
        }
    }


    /**
     * Method which fills specified {@param widget} with appropriate data from user.
     * @param userID User identifier.
     * @param fieldType What user info should be inserted.
     * @param widget For what view this info should be applied to.
     */
    public void fillUserField(int userID, int fieldType, View widget, Context context) {
        if (this.users.containsKey(userID)) {
            switch (fieldType) {
                case USER_FIELD_NAME:
                    ((TextView)widget).setText(this.users.get(userID).name);
                    break;
                case USER_FIELD_IMG:
                    // An empty photo string leaves the ImageView untouched.
                    if (this.users.get(userID).photo.length() > 0) {
                        ImageHelper.getInstance().setPicture((ImageView) widget, this.users.get(userID).photo, null, context);
                    }
                    break;
                case USER_FIELD_LIKES:
                    ((TextView)widget).setText(String.valueOf(this.users.get(userID).likes_cnt));
                    break;
                case USER_FIELD_UPLOADS:
                    ((TextView)widget).setText(String.valueOf(this.users.get(userID).cnt));
                    break;
            }
            return;
        }
        // A second call for the same id while waiting only adds to the queue below.
        if (waitResponse.contains(userID) == false) {
            RequestUserInfo req = new RequestUserInfo();
            req.addOnOkCallback(this);
            req.addOnFailCallback(this);
            req.Request(userID);
            waitResponse.add(userID);
        }
        if (tasks.containsKey(userID)) {
            tasks.get(userID).add(new OperationInfo(fieldType, widget, context));
        } else {
            ArrayList<OperationInfo> newTasks = new ArrayList<>();
            newTasks.add(new OperationInfo(fieldType, widget, context));
            this.tasks.put(userID, newTasks);
        }
    }

    @Override
    public void onRequestOk(BaseRequestData data) {
        // Only user-info responses are handled; other request types are ignored.
        switch (data.requestType) {
            case Core.REQUEST_USER_INFO:
                PUser user = (PUser)data;
                waitResponse.remove(Integer.valueOf(user.id));
                // Cached before draining, because the image case reads the photo back from users.
                this.users.put(user.id, user);
                if (this.tasks.containsKey(user.id)) {
                    // Fills run in queue order, so a view queued twice is set twice with the same
                    // data.
                    for (int i = 0; i < tasks.get(user.id).size(); i++) {
                        OperationInfo todo = tasks.get(user.id).get(i);
                        switch (todo.fieldType) {
                            case USER_FIELD_NAME:
                                ((TextView)todo.widget).setText(user.name);
                                break;
                            case USER_FIELD_IMG:
                                if (this.users.get(user.id).photo.length() > 0) {
                                    ImageHelper.getInstance().setPicture((ImageView) todo.widget, this.users.get(user.id).photo, null, todo.context);
                                }
                                break;
                            case USER_FIELD_LIKES:
                                ((TextView)todo.widget).setText(String.valueOf(user.likes_cnt));
                                break;
                            case USER_FIELD_UPLOADS:
                                ((TextView)todo.widget).setText(String.valueOf(user.cnt));
                                break;
                        }
                    }
                    tasks.remove(user.id);
                }
                break;
        }
    }

    @Override
    public void onNewItems(BaseRequestData data){

    }
    @Override
    public void onRequestFail(ErrorResponse err) {

    }

    /**
     * One pending fill: which field to set on which view, plus the context that ImageHelper needs
     * for images.
     */
    private class OperationInfo {
        public int fieldType;
        public View widget;
        public Context context;

        public OperationInfo(int fieldType, View widget, Context context){
            this.fieldType = fieldType;
            this.widget = widget;
            this.context = context;
        }
    }
}

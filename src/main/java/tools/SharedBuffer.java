package tools;

import interfaces.BaseRequestData;

import java.util.ArrayList;

/**
 * Use this class when you have to store some data globally during program execution.
 *
 * NOTE:
 * CACHE IS NOT PERMANENT, USE AT YOUR OWN RISK, AS YOU FEEL FREE.
 * ITEMS KEPT ONLY FOR CURRENT RUN.
 */
public class SharedBuffer {
    /**
     * Items are never removed. Returned indices stay valid for the whole run, and the list only
     * grows.
     */
    private ArrayList<BaseRequestData> data = new ArrayList<>();

    public static SharedBuffer getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SharedBuffer instance = new SharedBuffer();
    }

    private SharedBuffer(){
    }

    /**
     * Just as described pushes your data.
     * @param what Data to push.
     * @return Index of this item in buffer. Use it to restore data.
     */
    public int push(BaseRequestData what) {
        // The index is the size before appending. Pushes 0, 1, 2 get indices 0, 1, 2.
        int idx = this.data.size();
        this.data.add(idx, what);
        return idx;
    }

    /**
     * Gets the specified item from the buffer. If element with specified index does not exists returns null.
     * @param idx Previously returned index value.
     */
    public BaseRequestData get(int idx) {
        // Only indices at or past the end return null. A negative index reaches ArrayList.get and
        // throws.
        if (idx < this.data.size()) {
            return this.data.get(idx);
        } else
            return null;
    }
}

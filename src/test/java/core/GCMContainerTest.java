/*
 * Tests the GCMContainer singleton: pushes are counted by action code, their object codes are
 * listed per kind, and the queued like and comment are popped. The instance is shared, so tearDown
 * clears it after each test.
 */
package core;

import static org.junit.Assert.assertEquals;

import localdata.GCMMessage;

import org.junit.After;
import org.junit.Test;

public class GCMContainerTest {

    private static GCMMessage msg(int act, int obj) {
        return new GCMMessage(act, obj, 0, "m", "t", "", "", "", "");
    }

    @After
    public void tearDown() {
        GCMContainer.getInstance().clear();
    }

    @Test
    public void pushesAreBucketedByActionAndListedByPicture() {
        GCMContainer c = GCMContainer.getInstance();
        c.pushMessage(msg(1, 5));
        c.pushMessage(msg(1, 9));
        c.pushMessage(msg(2, 7));
        c.pushMessage(msg(4, 1));
        c.pushMessage(msg(0, 2));
        // Action 1 counts as a like and 2 as a comment, while 4 and 0 both land in the other
        // count.
        assertEquals(2, c.getLikesCnt());
        assertEquals(1, c.getCommentsCnt());
        assertEquals(2, c.getOtherCnt());
        assertEquals("5,9", c.getLikesList());
        assertEquals("7", c.getCmntsList());

        c.remLike(5);
        assertEquals("9", c.getLikesList());
        c.clearCmnts();
        assertEquals("", c.getCmntsList());
    }

    @Test
    public void theOnlyQueuedLikeAndCommentArePopped() {
        GCMContainer c = GCMContainer.getInstance();
        c.pushMessage(msg(1, 5));
        c.pushMessage(msg(2, 7));
        // Popping takes the message out, so both counts drop to zero afterwards.
        assertEquals(5, c.getLastLike().object);
        assertEquals(7, c.getLastCmnt().object);
        assertEquals(0, c.getLikesCnt());
        assertEquals(0, c.getCommentsCnt());
    }
}

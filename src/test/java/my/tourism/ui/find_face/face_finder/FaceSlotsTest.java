/*
 * Checks FaceSelector's slot rules and the crop-and-store round trip of CroppedFace and
 * FaceResultStore. crop() builds a 100x80 frame with one detection in frame fractions and asks
 * CroppedFace for the crop of detection 0. The first test fills two slots in turn and watches
 * isAllChecked. The second checks crop sizes, then serializes a crop, parses the JSON back into
 * Labels that name a file in app storage, and reloads it as a CroppedFace.
 */
package my.tourism.ui.find_face.face_finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.File;
import java.util.Collections;
import java.util.List;

import my.tourism.face.detect.model.CroppedFace;
import my.tourism.face.detect.model.FaceDetection;
import my.tourism.face.detect.model.Label;
import my.tourism.ui.find_face.face_finder.k.FaceResultStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19's rules: faces go into the selected slot, and the crops are written to files that the calculate screen reads back. */
@RunWith(RobolectricTestRunner.class)
public class FaceSlotsTest {
    /**
     * The second RectF is in fractions of the 100x80 frame, so 0.25 to 0.75 yields a 50x40 crop;
     * the first RectF is left empty and the assertions depend only on the second.
     */
    private static CroppedFace crop(float left, float top, float right, float bottom) {
        Bitmap frame = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        FaceDetection face = new FaceDetection(0.8f, new RectF(), new RectF(left, top, right, bottom));
        return CroppedFace.Companion.create(frame, Collections.singletonList(face), 0);
    }

    @Test
    public void eachFaceFillsTheSelectedSlotAndAllSlotsMustBeFilled() {
        FaceSelector slots = new FaceSelector();
        // reset(2) makes two empty slots with the first selected, so the first assignDetection
        // lands in slot 0.
        slots.reset(2);
        assertTrue(slots.getItems().get(0).isSelected());
        CroppedFace first = crop(0.25f, 0.25f, 0.75f, 0.75f);
        slots.assignDetection(first);
        assertSame(first, slots.getItems().get(0).getResult());
        assertFalse(slots.isAllChecked());

        // Selecting slot 1 reports true and selecting it again reports false, yet slot 1 stays the
        // target: the next assignment goes there and slot 0 keeps its face.
        assertTrue(slots.toggleSelection(slots.getItems().get(1)));
        assertFalse(slots.toggleSelection(slots.getItems().get(1)));
        CroppedFace second = crop(0f, 0f, 0.5f, 0.5f);
        slots.assignDetection(second);
        assertSame(first, slots.getItems().get(0).getResult());
        assertSame(second, slots.getItems().get(1).getResult());
        // isAllChecked becomes true only once every slot holds a result.
        assertTrue(slots.isAllChecked());
    }

    @Test
    public void theCropIsWrittenToAJpegFileAndReadBack() {
        CroppedFace face = crop(0.25f, 0.25f, 0.75f, 0.75f);
        assertEquals(50, face.getImage().getWidth());
        assertEquals(40, face.getImage().getHeight());
        // A face reaching past the frame's edge is shrunk evenly to fit: x -10, width 50 gives width 30.
        assertEquals(30, crop(-0.1f, 0f, 0.4f, 0.5f).getImage().getWidth());

        // The JSON carries each face's confidence and an image file name; getFileStreamPath
        // resolves that name in the app's private files, where the crop must already be written
        // with a non-zero length.
        String json = FaceResultStore.INSTANCE.serializeResults(Collections.singletonList(face));
        List<Label> labels = FaceResultStore.INSTANCE.parseResults(json);
        assertEquals(0.8f, labels.get(0).getConfidence(), 0.001f);
        File file = RuntimeEnvironment.getApplication().getFileStreamPath(labels.get(0).getImage());
        assertTrue(file.length() > 0);
        CroppedFace restored = FaceResultStore.INSTANCE.loadResults(json, -1).get(0);
        assertNotNull(restored.getImage());
        assertEquals(0.8f, restored.getConfidence(), 0.001f);
    }
}

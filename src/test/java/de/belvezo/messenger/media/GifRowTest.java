/*
 * Writes a 40 by 30 animated GIF with three frames and wraps it in a delivered GIF message. The
 * test then makes the MessageAdapter create and bind the message's row inside a plain activity, as
 * a RecyclerView would, but calls the adapter directly. It checks that the row's drawable has the
 * GIF's own size, is paused and shows the play control. After a click on the control, the same
 * drawable must be running and the control gone. The GIF is built with the JDK's ImageIO, and a
 * stub action-mode handler keeps selection inactive.
 */
package de.belvezo.messenger.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.adapter.MessageAdapter;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.util.list.ActionModeHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * A downloaded GIF message in the chat list: the adapter makes its row, the row shows the GIF
 * paused at its size with the play control, and a tap on the control plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class GifRowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gifRowShowsTheGifAndPlaysItOnTap() throws Exception {
        File gif = writeGif(folder.newFile("dance.gif"), 40, 30, 3);
        Message message = new Message();
        message.setMimeType("image/gif");
        message.setUri(gif.toURI());
        message.setTimestamp(new Date());
        message.setState(Message.State.DELIVERED);

        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The action-mode stub keeps selection inactive while the row is bound.
        MessageAdapter adapter = new MessageAdapter(activity, root, new NoActionMode(), null);
        adapter.addAllItems(List.of(message));
        // The view type the adapter reports for position 0 picks the row layout, and the bind then
        // fills it as a RecyclerView would.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(root, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);

        ImageView imageView = row.itemView.findViewById(R.id.image_view);
        View playView = row.itemView.findViewById(R.id.play_view);
        Drawable shown = imageView.getDrawable();
        // The intrinsic size equals the GIF's 40 by 30 pixels, so the drawable holds the image at
        // its own size.
        assertEquals(40, shown.getIntrinsicWidth());
        assertEquals(30, shown.getIntrinsicHeight());
        // The drawable must implement Animatable, or the cast fails the test.
        assertFalse(((android.graphics.drawable.Animatable) shown).isRunning());
        assertEquals(View.VISIBLE, playView.getVisibility());

        playView.performClick();
        // The same drawable object is checked, so the tap starts the drawable already shown, not a
        // replacement.
        assertTrue(((android.graphics.drawable.Animatable) shown).isRunning());
        assertEquals(View.GONE, playView.getVisibility());
    }

    /** Writes an animated GIF of the given size and number of frames, 20 ms a frame. */
    private static File writeGif(File file, int width, int height, int frames) throws Exception {
        // Takes the first GIF writer available. next() throws if the runtime has none.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            // No stream metadata is given. Each frame carries its own metadata, set up below.
            writer.prepareWriteSequence(null);
            for (int f = 0; f < frames; f++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // Splits each frame into a red and a blue half and shifts the split by 10
                        // pixels per frame, so the frames differ. For width 40 and x = 15: frame 0
                        // gives 15 < 20, red; frame 1 gives 25, blue; frame 2 gives 35, blue.
                        image.setRGB(x, y, (x + f * 10) % width < width / 2 ? 0xff0000 : 0x0000ff);
                    }
                }
                // Starts from the writer's default metadata for this image type. It is edited as a
                // tree in the native format and written back before the frame is stored.
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF delay times count hundredths of a second, so 2 means 20 ms per frame.
                control.setAttribute("delayTime", "2");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                // The NETSCAPE application extension controls looping for the whole animation, so
                // it is added only to the first frame.
                if (f == 0) {
                    IIOMetadataNode applications = new IIOMetadataNode("ApplicationExtensions");
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[] {1, 0, 0});
                    applications.appendChild(loop);
                    root.appendChild(applications);
                }
                // Without this step the edits stay in the detached tree and the frame is written
                // with the default metadata.
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            // Ends the sequence while the stream is still open, before the try block closes it.
            writer.endWriteSequence();
        }
        return file;
    }

    /**
     * Reports action mode as never active and refuses every update, so binding and clicks behave
     * as in a plain list.
     */
    private static class NoActionMode implements ActionModeHandler {
        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void open(int position) {
        }

        @Override
        public boolean update(int position) {
            return false;
        }
    }
}

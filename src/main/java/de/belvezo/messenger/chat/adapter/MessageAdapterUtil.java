/*
 * Refreshes one chat message row held in a MessageAdapter.ViewHolder from a Message, with each
 * public method redrawing one aspect so a caller can redo only what changed: delivery state and
 * control visibility, preview image, media metadata and handlers, or transfer progress. Most of
 * them first classify the message's MIME type as image, video, audio or document and branch on
 * that. Apart from the sent-state icon, the media work is skipped when the message has no media.
 * Views that later react to clicks get the message, or an AudioController.AudioTag, attached under
 * the R.id.message tag.
 */
package de.belvezo.messenger.chat.adapter;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.util.MediaUtil;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.media.util.Environment;
import de.belvezo.messenger.util.FileUtil;
import de.belvezo.messenger.util.PathUtil;
import de.belvezo.messenger.util.PermissionUtil;
import de.belvezo.messenger.util.audio.AudioController;

import java.io.File;
import java.net.URI;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.commons.io.FileUtils;

public class MessageAdapterUtil {

    /**
     * Only static helpers live here, so instances are not needed.
     */
    private MessageAdapterUtil() {
    }

    /**
     * Sets the delivery icon for the user's own messages, then, for media messages, decides which
     * progress, retry and play controls are visible for the current state.
     */
    public static void updateState(MessageAdapter.ViewHolder viewHolder, Message message) {
        Message.State state = message.getState();
        String mimeType = message.getMimeType();
        boolean isImageFile = MimeType.isImage(mimeType);
        boolean isDocumentFile = MimeType.isDocument(mimeType);
        boolean isVideoFile = MimeType.isVideo(mimeType);

        if (message.isFromMe()) {
            // Image and video messages get the white icon variant and all others the grey600 one;
            // states without a case here, such as UNREAD or READ, leave the icon as it was.
            switch (state) {
                case PROGRESS:
                    viewHolder.stateImageView.setImageResource(isImageFile || isVideoFile ? R.drawable.ic_clock_white_18dp : R.drawable.ic_clock_grey600_18dp);
                    break;
                case DELIVERED:
                    viewHolder.stateImageView.setImageResource(isImageFile || isVideoFile ? R.drawable.ic_check_white_18dp : R.drawable.ic_check_grey600_18dp);
                    break;
                case RECEIPTED:
                    viewHolder.stateImageView.setImageResource(isImageFile || isVideoFile ? R.drawable.ic_check_all_white_18dp : R.drawable.ic_check_all_grey600_18dp);
                    break;
                case ERROR:
                    viewHolder.stateImageView.setImageResource(isImageFile || isVideoFile ? R.drawable.ic_alert_circle_outline_white_18dp : R.drawable.ic_alert_circle_outline_grey600_18dp);
                    break;
                case REJECTED:
                    viewHolder.stateImageView.setImageResource(isImageFile || isVideoFile ? R.drawable.ic_alert_decagram_white_18dp : R.drawable.ic_alert_decagram_grey600_18dp);
                    break;
            }
        }

        // Every media control is hidden and the progress reset first, so the switch below only has
        // to switch on what the current state needs and nothing from an earlier state stays
        // visible.
        if (message.hasMedia()) {
            // progressText, playImageView and playPauseImageView are null-checked here and below
            // because a holder may lack them.
            if (viewHolder.progressText != null) {
                viewHolder.progressText.setText(null);
                viewHolder.progressText.setVisibility(View.GONE);
            }
            viewHolder.progressCardView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressBar.setProgress(0);
            viewHolder.actionContent.setVisibility(View.GONE);
            viewHolder.cancelView.setVisibility(View.GONE);
            viewHolder.repeatImageView.setVisibility(View.GONE);
            if (viewHolder.playImageView != null) {
                viewHolder.playImageView.setVisibility(View.GONE);
            }
            if (viewHolder.playPauseImageView != null) {
                viewHolder.playPauseImageView.setVisibility(View.GONE);
            }

            switch (state) {
                // A transfer in progress, or not yet finished in this sense, shows the progress
                // bar, its text and the cancel control; a document's icon becomes INVISIBLE rather
                // than GONE so its space in the layout is kept.
                case PROGRESS:
                case UNREAD:
                case READ:
                    viewHolder.progressCardView.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    if (viewHolder.progressText != null) {
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                    }
                    viewHolder.cancelView.setVisibility(View.VISIBLE);
                    if (isDocumentFile) {
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case ERROR:
                case REJECTED:
                    // The retry controls are hidden only for a rejected group message; for example
                    // ERROR in a group or REJECTED in a one-to-one chat both give VISIBLE.
                    int visibility = (state != Message.State.REJECTED || !message.isGroupMessage()) ? View.VISIBLE : View.GONE;
                    if (viewHolder.actionContent != null) {
                        viewHolder.actionContent.setVisibility(visibility);
                    }
                    viewHolder.repeatImageView.setVisibility(visibility);
                    if (isDocumentFile) {
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    // Any other state, such as DELIVERED or RECEIPTED, shows the action area for
                    // non-images, the play buttons, and restores a document's icon hidden by the
                    // branches above.
                    if (!isImageFile && viewHolder.actionContent != null) {
                        viewHolder.actionContent.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder.playImageView != null) {
                        viewHolder.playImageView.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder.playPauseImageView != null) {
                        viewHolder.playPauseImageView.setVisibility(View.VISIBLE);
                    }
                    if (isDocumentFile) {
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            // For ERROR, REJECTED and UNREAD the retry button shows upload on the user's own
            // messages and download on received ones.
            if (Message.State.contains(message.getState(), Message.State.ERROR, Message.State.REJECTED, Message.State.UNREAD)) {
                viewHolder.repeatImageView.setImageResource(message.isFromMe() ? R.drawable.ic_upload_white_48dp : R.drawable.ic_download_white_48dp);
            }
        }
    }

    /**
     * Loads a rounded preview for image and video messages, or for an audio message that is still
     * only a download link shows the file name and hides the play button.
     */
    public static void updateThumb(Context context, MessageAdapter.ViewHolder viewHolder, Message message) {
        if (message.hasMedia()) {
            String mimeType = message.getMimeType();
            boolean isImageFile = MimeType.isImage(mimeType);
            boolean isVideoFile = MimeType.isVideo(mimeType);
            boolean isAudioFile = MimeType.isAudio(mimeType);

            if (isImageFile || isVideoFile) {
                Transformation transformation;
                // A 10 dp corner radius is converted to pixels so the rounding looks the same on
                // every screen density.
                int radius = Environment.calculateDpToPixel(context, 10);
                // With a text caption only the two top corners are rounded, otherwise all four.
                if (message.getText() != null) {
                    transformation = new MultiTransformation<>(
                            new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP_LEFT),
                            new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP_RIGHT));
                } else {
                    transformation = new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL);
                }

                RequestOptions overrideImageOption = new RequestOptions().dontAnimate().transform(transformation);
                // The bundled thumb_preview drawable, with the same rounding, serves as the
                // placeholder request.
                RequestBuilder<Drawable> thumbRequest = Glide.with(context)
                        .load(R.drawable.thumb_preview)
                        .apply(overrideImageOption);

                // A real thumbnail is loaded only when one exists and is not a remote download
                // link; Glide shows the placeholder request until it finishes, and otherwise the
                // placeholder alone is shown.
                if (message.hasThumb() && !message.isThumbDownloadLink()) {
                    Glide.with(context)
                            .load(Uri.parse(message.getThumb().toString()))
                            .apply(overrideImageOption)
                            .thumbnail(thumbRequest)
                            .into(viewHolder.imageView);
                } else {
                    thumbRequest.into(viewHolder.imageView);
                }
                viewHolder.imageView.setTag(R.id.message, message);
            } else if (isAudioFile && message.isMediaDownloadLink()) {
                viewHolder.titleTextView.setText(PathUtil.getFileName(message.getUri()));
                viewHolder.playPauseImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills in what can be read from the media URI: the playing time for videos, title, duration,
     * seek bar and click handlers for audio, and file name, size and icon for documents.
     */
    public static void updateURI(Context context, MessageAdapter.ViewHolder viewHolder, Message message, MessageAdapter.AudioViewHolderController audioViewHolderController) {
        if (message.hasMedia()) {
            String mimeType = message.getMimeType();
            URI uri = message.getUri();

            boolean isDocumentFile = MimeType.isDocument(mimeType);
            boolean isVideoFile = MimeType.isVideo(mimeType);
            boolean isAudioFile = MimeType.isAudio(mimeType);
            boolean permission = PermissionUtil.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Storage permission and URI support are read once here and reused by all branches.
            boolean isUriSupported = MediaUtil.isSupported(uri);

            if (viewHolder.videoMetadataFooter != null) {
                viewHolder.videoMetadataFooter.setVisibility(View.GONE);
            }

            if (isVideoFile) {
                if (viewHolder.videoMetadataFooter != null) {
                    viewHolder.videoMetadataFooter.setVisibility(View.VISIBLE);
                }
                // The duration is read only for a supported, existing local file with read
                // permission; any other case shows an empty string.
                viewHolder.playingTimeTextView.setText(permission && isUriSupported && !message.isMediaDownloadLink() && FileUtil.exist(uri) ? MediaUtil.getFormattedPlayingTime(uri) : "");
            } else if (isAudioFile) {
                // Without storage permission a local audio file gets only its file name as title;
                // the controller is installed lazily on the first click.
                if (!permission && !message.isMediaDownloadLink()) {
                    updateTitle(context, viewHolder.titleTextView, new File(uri).getName());
                    // the first click installs the audio controller and forwards the click to it
                    viewHolder.playPauseImageView.setOnClickListener(view -> {
                        viewHolder.playPauseImageView.setOnClickListener(audioViewHolderController);
                        viewHolder.playPauseImageView.performClick();
                    });
                } else {
                    if (message.isMediaDownloadLink()) {
                        updateTitle(context, viewHolder.titleTextView, PathUtil.getFileName(uri));
                    } else {
                        // In this branch permission is already true and the URI is local, so
                        // setEnabled below depends in practice only on whether the file exists.
                        if (isUriSupported) {
                            boolean fileExist = FileUtil.exist(uri);

                            if (fileExist) {
                                updateTitle(context, viewHolder.titleTextView, MediaUtil.createAudioTitle(uri));

                                int duration = MediaUtil.getPlayingTime(uri);
                                // The seek bar's maximum is the playing time from getPlayingTime,
                                // so its positions use the same unit as the formatted duration
                                // shown beside it.
                                viewHolder.seekBar.setMax(duration);
                                viewHolder.playingTimeTextView.setText(MediaUtil.formatPlayingTime(duration));
                            } else {
                                // A missing file keeps the seek bar and button but shows a
                                // not-found title, and the button is disabled below.
                                viewHolder.titleTextView.setText(context.getResources().getString(R.string.file_not_exist));
                            }

                            viewHolder.seekBar.setProgress(0);
                            viewHolder.playPauseImageView.setEnabled(isUriSupported && fileExist && permission);
                            viewHolder.playPauseImageView.setImageResource(R.drawable.ic_play_circle_outline_grey600_48dp);
                            viewHolder.playPauseImageView.setOnClickListener(audioViewHolderController);
                            viewHolder.seekBar.setOnSeekBarChangeListener(audioViewHolderController);
                        } else {
                            viewHolder.titleTextView.setText(R.string.unsupported_metadata);
                        }
                    }
                }
                // Every audio branch tags the play button with an AudioTag carrying the message
                // id, URI and message, which the controller can read on click.
                viewHolder.playPauseImageView.setTag(R.id.message, new AudioController.AudioTag(message.getId(), message.getUri(), message));
            } else if (isDocumentFile) {
                String filename;
                // A remote document has only its name from the URI, and its size text is INVISIBLE
                // because no local file exists to measure.
                if (message.isMediaDownloadLink()) {
                    filename = PathUtil.getFileName(message.getUri());
                    viewHolder.filenameTextView.setText(filename);
                    viewHolder.sizeTextView.setVisibility(View.INVISIBLE);
                } else {
                    File file = new File(message.getUri());
                    filename = file.getName();
                    viewHolder.sizeTextView.setVisibility(View.VISIBLE);
                    // Commons IO turns the byte count into a readable size, for example 2048 bytes
                    // into "2 KB".
                    viewHolder.sizeTextView.setText(FileUtils.byteCountToDisplaySize(file.length()));

                    viewHolder.imageView.setImageResource(MimeType.getImage(mimeType));
                    SpannableString spannable = new SpannableString(filename);
                    // The whole file name is underlined, from index 0 to its length.
                    spannable.setSpan(new UnderlineSpan(), 0, filename.length(), 0);
                    viewHolder.filenameTextView.setText(spannable);
                    // Both the icon and the name carry the message so either view can resolve it
                    // when clicked.
                    viewHolder.imageView.setTag(R.id.message, message);
                    viewHolder.filenameTextView.setTag(R.id.message, message);
                }
            }
        }
    }

    /**
     * Voice recordings, as judged from the raw title by MimeType.isVoiceAudioFile, show the
     * localized speech_record label instead of their file name.
     */
    private static void updateTitle(Context context, TextView titleTextView, String rawTitle) {
        if (MimeType.isVoiceAudioFile(rawTitle)) {
            titleTextView.setText(context.getResources().getText(R.string.speech_record));
        } else {
            titleTextView.setText(rawTitle);
        }
    }

    /**
     * Updates the bar and its percentage only while Message.State.isProgress accepts the state; a
     * progress of 0 switches the bar to indeterminate mode, while for example 42 sets the bar to
     * 42 and the text to "42%".
     */
    public static void updateProgress(MessageAdapter.ViewHolder viewHolder, Message message) {
        if (Message.State.isProgress(message.getState())) {
            int progress = message.getProgress();
            viewHolder.progressBar.setIndeterminateMode(progress == 0);
            viewHolder.progressBar.setProgress(progress);
            if (viewHolder.progressText != null) {
                viewHolder.progressText.setText(progress + "%");
            }
        }
    }
}

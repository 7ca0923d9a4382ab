/*
 * Shows the outcome of a song order in a themed dialog with no title bar. The dialog shows the
 * song's picture, name, artist, number, format icon, tempo and tone lines, a message, and one
 * button that closes it. Builder.build copies its settings into plain fields of a new instance.
 * onAttach then keeps the host context, which both onCreateDialog and bindResult read, so neither
 * may run before attach. onCreateView inflates the layout and hands it to bindResult, which first
 * calls updateLabels to fill tempText and toneText and then checks the order code with
 * isCodeSelected.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.order.OrderResult;
import app.song.Song;
import app.song.SongDetails;
import app.song.SongInfo;
import app.state2.PhotoFormat;

import com.squareup.picasso.Picasso;

import evolution.studio.evoclubuserseries.R;
import evolution.studio.evoclubuserseries.application.utils.AndroidUtilsKt;
import evolution.studio.evoclubuserseries.application.utils.LogUtils;
import evolution.studio.evoclubuserseries.presentation.view.RoundImageView;

import java.util.List;
import java.util.Objects;

public final class QueueResultDialog extends DialogFragment {
    /**
     * These four fields hold string ids for the message and button text, plus the message
     * background and button colour resources; each stays 0 unless the matching Builder method sets
     * it.
     */
    private int messageResId;
    private int buttonResId;
    private int messageBackgroundResId;
    private int buttonColorResId;
    /**
     * Stays null when withResult was never called, in which case onCreateView dismisses the dialog
     * at once.
     */
    private SongDetails result;
    /**
     * The order code as text; isCodeSelected parses it back to an integer for comparison.
     */
    private String code;
    /**
     * Tempo and tone shifts from the order, which updateLabels appends to the label texts.
     */
    private int tempOffset;
    private int toneOffset;
    private PhotoFormat formatInfo;
    private Context context;
    /**
     * Written by updateLabels and read afterwards by bindResult for the tempo and tone lines.
     */
    private String tempText;
    private String toneText;


    /**
     * Only the first list entry is used: its track number becomes the tempo text and its duration
     * the tone text, and both are empty when the list is empty. A nonzero shift is then appended,
     * e.g. tempOffset 3 gives " (+6%)", tempOffset -2 gives " (-4%)", toneOffset 1 gives " (+1)".
     */
    private void updateLabels(List<SongInfo> songInfoList, int tempOffset, int toneOffset) {
        if (songInfoList.size() > 0) {
            SongInfo songInfo = songInfoList.get(0);
            tempText = String.valueOf(songInfo.getTrackNumber());
            toneText = String.valueOf(songInfo.getDurationSeconds());
        } else {
            tempText = toneText = "";
        }
        // each tempo step is shown as two percent
        if (tempOffset != 0) {
            // Negative values already print their own minus sign, so only the positive branch adds
            // "+".
            tempText += tempOffset > 0 ? " (+" + tempOffset * 2 + "%)" : " (" + tempOffset * 2 + "%)";
        }
        if (toneOffset != 0) {
            toneText += toneOffset > 0 ? " (+" + toneOffset + ")" : " (" + toneOffset + ")";
        }
    }

    /**
     * Walks every entry without stopping, so if several entries have a song id equal to code, the
     * enabled flag of the last one wins. No match, or an empty list, returns false.
     */
    private boolean isCodeSelected(List<SongInfo> songInfoList, String code) {
        boolean isEnabled = false;
        int size = songInfoList.size();
        for (int i = 0; i < size; i += 1) {
            SongInfo songInfo = songInfoList.get(i);
            int trackNumber = songInfo.getSongId();
            try {
                // Integer.valueOf(code) throws NumberFormatException for text that is not a
                // number. That entry is then logged with the code and skipped, so such a code
                // always yields false.
                boolean equals = Objects.equals(Integer.valueOf(trackNumber), Integer.valueOf(code));
                if (equals) {
                    isEnabled = songInfo.getEnabled();
                }
            } catch (NumberFormatException e) {
                LogUtils.logThrowableWithMessage(e, "Code = " + code);
            }
        }
        return isEnabled;
    }

    private void onOkClick(View v) {
        dismiss();
    }

    /**
     * Calls updateLabels first because the tempo and tone lines read the fields it writes. The
     * message, button text and colour are resolved through the context saved in onAttach.
     */
    private void bindResult(View view, SongDetails result) {
        RoundImageView artistImage = view.findViewById(R.id.artist_image);
        ImageView backVocalImage = view.findViewById(R.id.back_vocal_image);
        TextView songIdText = view.findViewById(R.id.song_id_text);
        TextView songNameText = view.findViewById(R.id.song_name_text);
        TextView songTempText = view.findViewById(R.id.song_temp_text);
        ImageView songFormatImage = view.findViewById(R.id.song_format_image);
        TextView artistNameText = view.findViewById(R.id.artist_name_text);
        TextView songToneText = view.findViewById(R.id.song_tone_text);
        TextView messageText = view.findViewById(R.id.message_text);
        TextView dialogOkText = view.findViewById(R.id.dialog_ok_text);

        updateLabels(result.getSongInfoList(), tempOffset, toneOffset);

        Song song = result.getSong();
        String photoUrl = song.getPhoto().getSmall();
        // With no small photo URL, the image view keeps what the layout gives it. Otherwise
        // Picasso scales the image to a square of photo_size_small pixels, crops the centre, and
        // shows img_holder_list_big if loading fails.
        if (!TextUtils.isEmpty(photoUrl)) {
            int photoSize = getResources().getDimensionPixelSize(R.dimen.photo_size_small);
            Picasso.get().load(photoUrl).resize(photoSize, photoSize).centerCrop().error(R.drawable.img_holder_list_big).into(artistImage);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift between
        // enabled and disabled codes.
        backVocalImage.setVisibility(isCodeSelected(result.getSongInfoList(), code) ? View.VISIBLE : View.INVISIBLE);

        songFormatImage.setImageResource(formatInfo.getImgId());
        songIdText.setText(String.valueOf(code));
        songNameText.setText(song.getName());
        artistNameText.setText(song.getArtistName());
        // order_temp and order_tone are format strings that receive the texts built in
        // updateLabels.
        songTempText.setText(String.format(getString(R.string.order_temp), tempText));
        songToneText.setText(String.format(getString(R.string.order_tone), toneText));
        messageText.setText(context.getString(messageResId));
        messageText.setBackgroundResource(messageBackgroundResId);
        dialogOkText.setText(context.getString(buttonResId));
        dialogOkText.setOnClickListener(v -> onOkClick(v));
        dialogOkText.setTextColor(AndroidUtilsKt.getColorCompat(context, buttonColorResId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialog_queue_result, container);
        // Without a result there is nothing to bind, so the dialog is closed right away; the
        // inflated view is still returned.
        if (result != null) {
            bindResult(content, result);
        } else {
            dismiss();
        }
        return content;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // Uses the context kept by onAttach with the ThemeDialog style. The title feature is
        // dropped while the window is new, since window features must be requested before content
        // is set.
        Dialog dialog = new Dialog(context, R.style.ThemeDialog);
        Window window = dialog.getWindow();

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateDialog and bindResult, which read this field rather than asking the
        // fragment.
        this.context = context;
    }

    /**
     * Collects settings through chained with methods and copies them onto a new dialog in build;
     * any setting not given stays 0 or null.
     */
    public static final class Builder {
        private int messageResId;
        private int buttonResId;
        private int backgroundResId;
        private int colorResId;
        private SongDetails result;
        private String code;
        private int tempOffset;
        private int toneOffset;
        private PhotoFormat formatInfo;

        public QueueResultDialog build() {
            QueueResultDialog dialog = new QueueResultDialog();
            dialog.messageResId = messageResId;
            dialog.buttonResId = buttonResId;
            dialog.messageBackgroundResId = backgroundResId;
            dialog.buttonColorResId = colorResId;
            dialog.result = result;
            dialog.code = code;
            dialog.tempOffset = tempOffset;
            dialog.toneOffset = toneOffset;
            dialog.formatInfo = formatInfo;
            return dialog;
        }

        public Builder withBackgroundAndColor(int backgroundResId, int colorResId) {
            this.backgroundResId = backgroundResId;
            this.colorResId = colorResId;
            return this;
        }

        /**
         * Takes the order code as text, plus its tone and tempo shifts, from orderResult. Without
         * this call, result is null and the dialog dismisses itself in onCreateView.
         */
        public Builder withResult(SongDetails result, OrderResult orderResult, PhotoFormat formatInfo) {
            this.result = result;
            this.code = String.valueOf(orderResult.getCode());
            this.toneOffset = orderResult.getTone();
            this.tempOffset = orderResult.getTemp();
            this.formatInfo = formatInfo;
            return this;
        }

        public Builder withMessageAndButton(int messageResId, int buttonResId) {
            this.messageResId = messageResId;
            this.buttonResId = buttonResId;
            return this;
        }
    }
}

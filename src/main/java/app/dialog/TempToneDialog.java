/*
 * Lets the user adjust a song's tempo and tone offsets and hands the result back as a ToneSetting.
 * A Builder collects the key, song, callback and starting offsets and copies them into a new
 * dialog. In the view, plus and minus buttons move each offset one step within -6 to 6 and refresh
 * its label. Save builds a ToneSetting from the song id, both offsets and the key, passes it to
 * the callback and dismisses, while Cancel only dismisses. A dismissed flag makes a resumed dialog
 * close itself again.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.song.SongInfo;
import app.song.ToneSetting;

import dialog2.BaseDialog;

import evolution.studio.evoclubuserseries.R;

public final class TempToneDialog extends BaseDialog {
  public interface SaveListener {

    void onSave(ToneSetting favorite);
  }

  public static final class Builder {

    private String itemKey;
    private SaveListener callback;
    private SongInfo item;
    private int toneOffset;
    private int tempOffset;

    public Builder setItem(String key, SongInfo item) {
      itemKey = key;
      this.item = item;
      return this;
    }

    public Builder setCallback(SaveListener callback) {
      this.callback = callback;
      return this;
    }

    public Builder setOffsets(int temp, int tone) {
      tempOffset = temp;
      toneOffset = tone;
      return this;
    }

    public TempToneDialog build() {
      TempToneDialog dialog = new TempToneDialog();
      dialog.callback = callback;
      dialog.itemKey = itemKey;
      dialog.item = item;
      dialog.tempOffset = tempOffset;
      dialog.toneOffset = toneOffset;
      return dialog;
    }

    public Builder() {
      // The key defaults to empty text so build copies a non-null key even when setItem is never
      // called; both offsets default to 0.
      itemKey = "";
    }
  }

  private SaveListener callback;
  private String itemKey;
  private SongInfo item;
  private int toneOffset;
  private int tempOffset;
  private boolean dismissed;
  private TextView tempValueText = null;
  private TextView toneValueText = null;
  private DialogInterface.OnDismissListener dismissListener = null;

  /**
   * Needs the item and callback set through the builder; the numeric song id is turned into text
   * for the setting's code.
   */
  private void onSaveClicked(View v) {
    ToneSetting setting = new ToneSetting.ToneSettingBuilder()
      .setCode(Integer.toString(item.getSongId()))
      .setTemp(tempOffset)
      .setTone(toneOffset)
      .setFavoriteId(itemKey)
      .build();
    callback.onSave(setting);
    dismissDialog();
  }

  private void onCancelClicked(View v) {
    dismissDialog();
  }

  private void onTempUp(View v) {
    // Offsets stay within -6 to 6; a press at the limit changes nothing and leaves the label as it
    // is.
    if (tempOffset < 6) {
      tempOffset++;
      updateTempText();
    }
  }

  private void onTempDown(View v) {
    if (tempOffset > -6) {
      tempOffset--;
      updateTempText();
    }
  }

  private void onToneUp(View v) {
    if (toneOffset < 6) {
      toneOffset++;
      updateToneText();
    }
  }

  private void onToneDown(View v) {
    if (toneOffset > -6) {
      toneOffset--;
      updateToneText();
    }
  }

  private void updateTempText() {
    // each temp step is shown as two percent
    String value = String.valueOf(tempOffset > 0 ? "+" + tempOffset * 2 : tempOffset * 2);
    // Positive values get an explicit plus sign, so offset 3 shows "+6", -2 shows "-4" and 0 shows
    // "0". The label is null until onCreateView has run, so earlier calls only change nothing on
    // screen.
    if (tempValueText != null) {
      tempValueText.setText(getString(R.string.selected_percent, value));
    }
  }

  private void updateToneText() {
    // Tone is shown as the raw step count with the same sign rule, so 2 shows "+2" and -1 shows
    // "-1"; the null check covers calls made before the view exists.
    String value = String.valueOf(toneOffset > 0 ? "+" + toneOffset : toneOffset);
    if (toneValueText != null) {
      toneValueText.setText(value);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_temp_tone, container);

    tempValueText = view.findViewById(R.id.temp_value_text);
    toneValueText = view.findViewById(R.id.tone_value_text);
    TextView t = view.findViewById(R.id.temp_text);
    TextView ton = view.findViewById(R.id.tone_text);
    // Without an item both info labels show 0; otherwise they show the item's track number and its
    // duration in seconds.
    int temp = item != null ? item.getTrackNumber() : 0;
    int tone = item != null ? item.getDurationSeconds() : 0;
    t.setText(String.valueOf(temp));
    ton.setText(String.valueOf(tone));
    // Fills both offset labels with the starting offsets from the builder before any button is
    // pressed.
    updateTempText();
    updateToneText();

    View save = view.findViewById(R.id.save_button);
    View cancel = view.findViewById(R.id.cancel_button);
    save.setOnClickListener(v -> this.onSaveClicked(v));
    cancel.setOnClickListener(v -> this.onCancelClicked(v));

    View tempUp = view.findViewById(R.id.temp_plus_image);
    View tempDown = view.findViewById(R.id.temp_minus_image);
    View toneUp = view.findViewById(R.id.tone_plus_image);
    View toneDown = view.findViewById(R.id.tone_minus_image);
    tempUp.setOnClickListener(v -> onTempUp(v));
    tempDown.setOnClickListener(v -> onTempDown(v));
    toneUp.setOnClickListener(v -> onToneUp(v));
    toneDown.setOnClickListener(v -> onToneDown(v));
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The flag is set in onDismiss, so a dialog that comes back to the foreground after being
    // dismissed closes itself again.
    if (dismissed) dismissDialog();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (dismissListener != null) dismissListener.onDismiss(dialog);
    // Set after the listener has run; onResume reads it.
    dismissed = true;
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    this.dismissListener = listener;
  }
}

/*
 * Shows one song's details and one entry of its update list in a dialog. The caller sets the song
 * and an index through setSong and setIndex before the view is created. onCreateView then looks up
 * every text view and either closes at once when either value is missing or fills the views
 * through bindSong. The OK button only dismisses, and onDismiss forwards the dismissal to an
 * optional listener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.song.SongDetails;

import dialog2.BaseDialog;

import evolution.studio.evoclubuserseries.R;
import evolution.studio.evoclubuserseries.data.model.object.ListRow;

import java.util.List;

public final class SongInfoDialog extends BaseDialog {

  private DialogInterface.OnDismissListener dismissListener;
  private SongDetails song;
  /**
   * -1 means no index has been set, and onCreateView treats it as a signal to close without
   * binding.
   */
  private int index;
  private TextView songName;
  private TextView updateValue;
  private TextView monthValue;
  private TextView rightholderTitle;
  private TextView rightholderValue;
  private TextView vendorTitle;
  private TextView vendorValue;
  private TextView authorTitle;
  private TextView authorValue;
  private TextView lyricsTitle;
  private TextView lyricsValue;

  public SongInfoDialog() {
    index = -1;
    dismissListener = null;
  }

  private void onOkClicked(View v) {
    dismissDialog();
  }

  /**
   * Only a non-empty value turns its row on; for null or empty text both views keep whatever
   * visibility the layout gave them.
   */
  private void showRow(TextView title, TextView value, String str) {
    if (TextUtils.isEmpty(str)) return;
    value.setText(str);
    value.setVisibility(View.VISIBLE);
    title.setVisibility(View.VISIBLE);
  }

  private void bindSong(View container, SongDetails song, int index) {
    List<ListRow.ItemRow> list = song.getUpdateList();
    // When the list has entries, the index must lie inside it; an empty list falls back to a
    // default row instead.
    ListRow.ItemRow updateInfo = list.size() > 0 ? list.get(index) : new ListRow.ItemRow.DefaultItemRow();
    int month = updateInfo.getCode();
    String monthString = "-";
    // Codes 1 to 12 pick from the months array, so code 3 gives the entry at position 2; 0,
    // negatives and values above 12 stay "-".
    if (month > 0 && month <= 12) {
      monthString = getResources().getStringArray(R.array.months)[month - 1];
    }
    int updateCount = updateInfo.getTotal();
    // Both -1 and 0 are shown as "-", so a total of 5 prints "5" but a total of 0 prints "-".
    String updateCountString = updateCount == -1 || updateCount == 0 ? "-" : Integer.toString(updateCount);
    // The number goes through a format string only when it is present; null or empty text shows
    // "-".
    String updateCode = TextUtils.isEmpty(updateInfo.getNumber()) ?
      "-" : getString(R.string.selected_update_number_value, updateInfo.getNumber());
    updateValue.setText(updateCode);

    songName.setText(song.getSong().getName());
    monthValue.setText(getString(R.string.selected_update_month_value, updateCountString, monthString));
    showRow(rightholderTitle, rightholderValue, song.getRightholder());
    showRow(vendorTitle, vendorValue, song.getPublisher());
    showRow(lyricsTitle, lyricsValue, song.getTextAuthor());
    showRow(authorTitle, authorValue, song.getMusicAuthor());
    container.findViewById(R.id.ok_button).setOnClickListener(v -> onOkClicked(v));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_song_info, container);
    songName = view.findViewById(R.id.song_name_text);
    updateValue = view.findViewById(R.id.update_value_text);
    monthValue = view.findViewById(R.id.month_value_text);
    rightholderTitle = view.findViewById(R.id.rightholder_title_text);
    rightholderValue = view.findViewById(R.id.rightholder_value_text);
    vendorTitle = view.findViewById(R.id.vendor_title_text);
    vendorValue = view.findViewById(R.id.vendor_value_text);
    authorTitle = view.findViewById(R.id.author_title_text);
    authorValue = view.findViewById(R.id.author_value_text);
    lyricsTitle = view.findViewById(R.id.lyrics_title_text);
    lyricsValue = view.findViewById(R.id.lyrics_value_text);
    // Closes straight away instead of binding, because bindSong needs both a song and a valid
    // index; the inflated view is still returned.
    if (null == song || index == -1) dismissDialog();
    else bindSong(view, song, index);
    return view;
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    this.dismissListener = listener;
  }

  public void setSong(SongDetails song) {
    this.song = song;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The base handling runs first, then the optional listener receives the same dialog interface.
    if (dismissListener != null) dismissListener.onDismiss(dialog);
  }
}

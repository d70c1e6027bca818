/*
 * Fills a titled container with one row per entry of a BeaconConfig's property map, choosing the
 * kind of row from the config's view type. Multi-text configs give editable name and value rows
 * when the item is enabled, and read-only rows otherwise. Multi-URL configs give a scheme spinner
 * next to a text field. Edit listeners write each change back into the map held in data, which
 * getData returns. They also set the changed flag, which isChanged reports and
 * setMultitextsChanged resets.
 */
package com.melrelix.beaconplus.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.beacon.model.BeaconConfig;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.URLEncodeDecoder;

import java.util.Map;

public class MultiTextsView extends RelativeLayout {
    private TextView tvTitle;
    private LayoutInflater inflater;
    private Map<String, String> data;
    private LinearLayout container;
    /**
     * User edits in either mode set this flag. bindItem never clears it, so callers reset it
     * through setMultitextsChanged.
     */
    private boolean changed;

    public MultiTextsView(Context context) {
        super(context);

        initViews(context);
    }

    public MultiTextsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_multitexts, this);
        tvTitle = view.findViewById(R.id.tv_multititle);
        container = view.findViewById(R.id.ll_multstexts);
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Rows are appended to container without removing existing children, so a second bind adds a
     * second set of rows. Other view types leave the title, data and rows untouched, and getData
     * still returns null if nothing was bound before.
     */
    public void bindItem(BeaconConfig item) {
        switch (item.getViewType()) {
            case TYPE_MULTITEXTS:
                tvTitle.setText(item.getName());
                // Read once at bind time; changing the item's enabled state later does not rebuild
                // the rows.
                final boolean enabled = item.isEnabled();
                data = item.getProperties();

                for (final String key : data.keySet()) {
                    View textView ;
                    if (enabled) {
                        // Rows are inflated without a parent and attached through
                        // container.addView at the end of each pass.
                        textView = inflater.inflate(R.layout.item_text_edit, null);
                        TextView tvName = textView.findViewById(R.id.name);
                        tvName.setText(key);
                        final EditText etContent = textView.findViewById(R.id.value);
                        String content = data.get(key);
                        // Only the eight listed keys get a hint when their value is null or empty;
                        // any other key shows an empty field.
                        if (!TextUtils.isEmpty(content)) {
                            etContent.setText(content);
                        } else {
                            if (key.equals("Hwid")) {
                                etContent.setHint(R.string.hint_hwid);
                            } else if (key.equals("Vendor_Key")) {
                                etContent.setHint(R.string.hint_vendorKey);
                            } else if (key.equals("Lot_Key")) {
                                etContent.setHint(R.string.hint_lotKey);
                            } else if (key.equals("NameSpace ID")) {
                                etContent.setHint(R.string.hint_namespace);
                            } else if (key.equals("Instance ID")) {
                                etContent.setHint(R.string.hint_instance);
                            } else if (key.equals("UUID")) {
                                etContent.setHint(R.string.hint_uuid);
                            } else if (key.equals("Major")) {
                                etContent.setHint(R.string.hint_major);
                            } else if (key.equals("Minor")) {
                                etContent.setHint(R.string.hint_minor);
                            }
                        }
                        // The watcher is added after the initial setText, so filling in the stored
                        // value does not set changed.
                        etContent.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                changed = true;
                                LogUtils.e("multitextschanged");
                                // Each keystroke stores the full field text under the row's key.
                                // Clearing the field stores an empty string and brings back the
                                // key's hint.
                                data.put(key, etContent.getText().toString());
                                if (TextUtils.isEmpty(s.toString())) {
                                    if (key.equals("Hwid")) {
                                        etContent.setHint(R.string.hint_hwid);
                                    } else if (key.equals("Vendor_Key")) {
                                        etContent.setHint(R.string.hint_vendorKey);
                                    } else if (key.equals("Lot_Key")) {
                                        etContent.setHint(R.string.hint_lotKey);
                                    } else if (key.equals("NameSpace ID")) {
                                        etContent.setHint(R.string.hint_namespace);
                                    } else if (key.equals("Instance ID")) {
                                        etContent.setHint(R.string.hint_instance);
                                    } else if (key.equals("UUID")) {
                                        etContent.setHint(R.string.hint_uuid);
                                    } else if (key.equals("Major")) {
                                        etContent.setHint(R.string.hint_major);
                                    } else if (key.equals("Minor")) {
                                        etContent.setHint(R.string.hint_minor);
                                    }
                                }

                            }
                        });

                    } else {
                        textView = inflater.inflate(R.layout.item_text_text, null);
                        TextView tvName = textView.findViewById(R.id.name);
                        tvName.setText(key);
                        TextView tvContent = textView.findViewById(R.id.value);
                        String content = data.get(key);
                        // Line breaks are removed before display, so a value split over two lines
                        // shows as one joined line.
                        if (!TextUtils.isEmpty(content) && content.contains("\n")) {
                            content = content.replace("\n", "");
                        }
                        tvContent.setText(content);
                    }
                    container.addView(textView);
                }

                break;
            case TYPE_MULTIURL:
                tvTitle.setText(item.getName());
                data = item.getProperties();
                // A one-element array gives the anonymous listener a counter it can increment,
                // since captured locals must be effectively final. The counter starts at the row
                // count. With 3 rows, the three setup callbacks move it from 3 to 6, and each of
                // them sees a value below 6. The first later selection sees 6 and sets changed.
                final int[] selectionCount = new int[1];
                selectionCount[0] = data.size();

                for (final String key : data.keySet()) {
                    String value = data.get(key);
                    View view = inflater.inflate(R.layout.item_spinner_text, null);
                    TextView name = view.findViewById(R.id.name);
                    name.setText(key);
                    final EditText contentET = view.findViewById(R.id.value);
                    final Spinner urlScheme = view.findViewById(R.id.url_scheme);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                            R.array.url_schemes, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    urlScheme.setAdapter(adapter);
                    // A null or empty value selects spinner position 0 and leaves the text field
                    // empty.
                    if (value != null && !"".equals(value)) {
                        // The returned byte serves both as the spinner position and as the index
                        // into URI_SCHEMES, so the url_schemes array must list schemes in the same
                        // order. The matching scheme text is then removed from the value;
                        // String.replace removes every occurrence of it.
                        Byte scheme = URLEncodeDecoder.encodeUriScheme(value);
                        urlScheme.setSelection(scheme.byteValue());
                        contentET.setText(value.replace(URLEncodeDecoder.URI_SCHEMES.get(scheme.byteValue()), ""));
                    } else {
                        urlScheme.setSelection(0);
                    }
                    urlScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // the first selection callback of each row's spinner comes from setup,
                            // not from the user
                            if (selectionCount[0] >= 2 * data.size()) {
                                changed = true;
                            }
                            // Every callback, including those from setup, rewrites the map entry
                            // as the selected item's text followed by the field text.
                            String sheme = String.valueOf(urlScheme.getSelectedItem());
                            sheme = sheme + contentET.getText().toString();
                            data.put(key, sheme);
                            selectionCount[0]++;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Attached after the initial setText, so only later edits reach it. Any text
                    // change marks the view changed and stores the scheme text plus the field
                    // text. With the spinner on its first item and field text abc, the entry
                    // becomes that item's text followed by abc.
                    contentET.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            changed = true;
                            String sheme = String.valueOf(urlScheme.getSelectedItem());
                            sheme = sheme + contentET.getText().toString();
                            data.put(key, sheme);
                        }
                    });
                    container.addView(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the same map the row listeners keep writing into, so it reflects edits made after
     * binding.
     */
    public Map<String, String> getData() {
        return data;
    }

    public void setMultitextsChanged(boolean multitextsChanged) {
        this.changed = multitextsChanged;
    }
}

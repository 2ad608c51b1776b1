/*
 * Renders a server-described form as a vertical stack of rows, keeps every entered value in one
 * map keyed by parameter name, saves that map to a JSON file and submits it to the form's action
 * URL. onCreate reads the GenericForm from the intent and starts a ScheduleWriteThread only when
 * the form has an action. buildForm then merges stored values, wraps each FormField in a
 * FieldValueWrapper, and builds every row through a CustomArrayListAdapter whose binder picks a
 * layout and a bind method per field type. Input listeners write into formValues and call
 * updateSubmitState, which enables the send button once required fields hold values and schedules
 * a save. submitForm sends the values on a background thread and reports the outcome in a toast,
 * while counter rows with stored choice lists are rebuilt through animateRemove after a deletion.
 */
package com.sydarix.appitise.activities.about.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sydarix.appitise.TabActivityDispatch;
import com.sydarix.appitise.activities.BrandedBaseActivity;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.about.ChoicePickerFormField;
import com.sydarix.appitise.models.about.CounterWithChoiceField;
import com.sydarix.appitise.models.about.CounterWithChoiceValueField;
import com.sydarix.appitise.models.about.DatePickerFormField;
import com.sydarix.appitise.models.about.DateRange;
import com.sydarix.appitise.models.about.FormField;
import com.sydarix.appitise.models.about.GenericForm;
import com.sydarix.appitise.models.downloads.DownloadableManager;
import com.sydarix.appitise.models.downloads.ScheduleWriteThread;
import com.sydarix.appitise.models.login.LoginMgr;
import com.sydarix.appitise.models.news.cal.CalendarFeedItem;
import com.sydarix.appitise.utils.JsonHelper;
import com.sydarix.appitise.utils.img.ImgCache;
import com.sydarix.appitise.utils.list.CustomArrayListAdapter;
import com.sydarix.appitise.utils.server.ServerHelper;
import com.elgin.appitise.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside a tab group: dialogs and toasts use getParent().getParent() as their context, and
 * subforms open through getTabGroupActivity().
 */
public class GenericFormActivity extends BrandedBaseActivity {
    
    /**
     * Ties one FormField to one row: the last value entered, the input view it is bound to, and
     * listeners that copy edits into the activity's formValues. buildForm creates separate wrapper
     * instances for allWrappers and visibleWrappers, so the value held here belongs to that row
     * instance only.
     */
    public static class FieldValueWrapper
    {   
        final GenericFormActivity activity;
        private FormField field;
        /**
         * Last value for this row; bindTextField prefers it over the map value, and
         * clearOnSubmitValues resets it to null.
         */
        Object value;
        TextWatcher textWatcher;
        OnCheckedChangeListener checkListener;
        /**
         * The EditText or CheckBox currently bound. Bind methods detach listeners from an older
         * one, buildForm links focus through it, and onPause hides the keyboard when it has focus.
         */
        View view;
        private int index;
        
        public FieldValueWrapper(final GenericFormActivity activity, int index, FormField field) {
            this.activity = activity;
            this.textWatcher = new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    
                }
                
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit replaces the map entry with the full text, so an emptied field
                    // stores "" rather than removing the key; updateSubmitState treats "" as
                    // missing for required fields.
                    value = s.toString();
                    activity.formValues.put(getField().getParamName(), value);
                    activity.updateSubmitState();
                }
            };
            
            this.checkListener = new OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checkbox state is stored as the strings "YES" or "NO", matching what
                    // bindCheckBox reads back with equalsIgnoreCase.
                    value = isChecked ? "YES" : "NO";
                    activity.formValues.put(getField().getParamName(), value);
                    activity.updateSubmitState();
                }
            };
            // Seeds the value from formValues only when both exist; a field without a parameter
            // name, or a form whose values were never loaded, starts with null.
            if (field.getParamName() != null && activity.formValues != null) {
                this.value = activity.formValues.get(field.getParamName());
            }
            this.index = index;
            this.field = field;
        }

        public final FormField getField() {
            return field;
        }
        
        public final View getView() {
            return view;
        }
        
    }
    
    /**
     * Form description read from the intent's "page" extra in onCreate.
     */
    GenericForm form;
    
    /**
     * Rows in display order, including the extra rows for stored counter choice lists and the
     * trailing type-4 row added by buildForm; updateSubmitState, clearOnSubmitValues and onPause
     * walk this list.
     */
    private List visibleWrappers;
    
    /**
     * One wrapper per form field, whatever its type; read only by collectParams to gather default
     * values.
     */
    private List allWrappers;
    
    private CustomArrayListAdapter adapter;
    
    private ScrollView scrollView;
    
    /**
     * Parameter name to value. Values are Strings, or Lists for counter fields with choice lists;
     * all bindings read and write here, and this map is what gets saved and submitted.
     */
    Map formValues;
    
    private Button sendButton;
    
    /**
     * The one dialog tracked at a time; each opener calls dismissDialog first, so an older picker
     * is closed before its reference is replaced.
     */
    Dialog dialog;
    
    /**
     * Created lazily on the first counter plus tap or value-row tap, then reused with whichever
     * field is passed to showDialog.
     */
    ChoiceDialogManager choiceDialogManager; 
    
    /**
     * Stays null for forms with an empty action, which turns saveFormValues into a no-op for them.
     */
    private ScheduleWriteThread writeThread = null;
    
    public final GenericForm getForm() {
        return form;
    }
    
    public final void setForm(GenericForm form) {
        this.form = form;
    }
    
    /**
     * Builds formValues from four sources in order, each later put overriding earlier keys:
     * profile values, login JS values, the saved JSON file, then the intent's "values" extra.
     * Example: with name=A in the profile, name=B in the file and name=C in the intent, the form
     * starts with C.
     */
    protected void loadCachedValues() throws IOException, JSONException {
        this.formValues = new HashMap();

        if (AppManager.getInstance().getConfigManager().getProfile().getProfileValues() != null) {
            formValues.putAll(AppManager.getInstance().getConfigManager().getProfile().getProfileValues());
        }
        if (LoginMgr.getInstance().getJsValues() != null) {
            formValues.putAll(LoginMgr.getInstance().getJsValues());
        }
        File file = getValuesFile();
        if (file!=null && file.exists()) {
            InputStream input = new FileInputStream(file);
            String jsonStr = DownloadableManager.readStream(input);
            JSONObject obj = new JSONObject(jsonStr);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.opt(key);
                // JSON arrays become Lists so the map holds the same shape that counter bindings
                // use; saveFormValues converts them back.
                if (JSONArray.class.isAssignableFrom(value.getClass())) {
                    value = JsonHelper.toList((JSONArray)value);
                }
                formValues.put(key, value);
            }
        }
        // getExtras() is read without a null check, so the intent must carry extras, as it does
        // for the "page" form.
        Map values = (Map)getIntent().getExtras().get("values");
        if (values!=null) {
            formValues.putAll(values);
        }
    }

    /**
     * Every instance uses the same formValues.json in the app files directory unless a subclass
     * overrides this, so forms using this default share their saved values.
     */
    protected File getValuesFile() {
        return new File(getFilesDir(), "formValues.json");
    }
    
    /**
     * Serialises the whole map to a JSON object and hands it to the write thread, either at once
     * (onDestroy passes true) or as a scheduled write (updateSubmitState and row removal pass
     * false).
     */
    protected void saveFormValues(boolean isImmediate) {
        if (writeThread == null) return;
        String fileName = getValuesFile().getAbsolutePath();
        try {
            JSONObject object = new JSONObject();
            for (String key : ((Map<String, Object>)formValues).keySet()) {
                // List values go through JsonHelper.toJson so they come back as JSON arrays in
                // loadCachedValues; every other value is put as is.
                if (List.class.isAssignableFrom(formValues.get(key).getClass())) {
                    object.put(key, JsonHelper.toJson(formValues.get(key)));
                } else {
                    object.put(key, formValues.get(key));
                }
            }
            String str = object.toString();
            if (isImmediate) {
                writeThread.writeNow(fileName, str);
            } else {
                writeThread.scheduleWrite(fileName, str);
            }
        } catch (JSONException e) {
            Log.w("generic form", "failed writing file", e);
        } catch (IOException e) {
            Log.w("generic form", "failed writing file", e);
        } 
    }
    
    protected final Map getFormValues() {
        return formValues;
    }
    
    public final void setFormValues(Map formValues) {
        this.formValues = formValues;
    }
    
    protected final List getVisibleWrappers() {
        return visibleWrappers;
    }
    
    /**
     * Row container inside the scroll view; buildForm clears and refills it, and animateRemove
     * animates its children.
     */
    protected final ViewGroup getScrollContent() {
        return (ViewGroup)findViewById(R.id.form_scroll_content);
    }
    
    /**
     * Rebuilds everything from scratch: both wrapper lists, the adapter and the row views in the
     * scroll content. It runs once from onCreate and again after each counter value row is
     * removed.
     */
    protected void buildForm() {
        allWrappers = new ArrayList();
        visibleWrappers = new ArrayList();
        
        int index = 0;
        // Only forms with an action load stored values; read-only forms skip this step.
        if (!form.isFormActionEmpty()) {
            // Failures are only logged, leaving formValues with whatever sources were merged
            // before the failing step.
            try {
                loadCachedValues();
            } catch (FileNotFoundException e) {
                Log.w("generic form", "failed loading cached values", e);
            } catch (IOException e) {
                Log.w("generic form", "failed loading cached values", e);
            } catch (JSONException e) {
                Log.w("generic form", "failed loading cached values", e);
            } 
        }
        
        for (FormField field : (List<FormField>)form.getFields()) {
            // Every field gets a wrapper in allWrappers even when its type has no row, so its
            // default value still reaches collectParams.
            allWrappers.add(new FieldValueWrapper(this, index, field));
            // field types that are shown as a single row
            switch (field.getType()) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case FormField.TYPE_READ_ONLY_VALUE:
                case 11:
                case 12:
                case FormField.TYPE_DATE_DROPDOWN:
                case 14:
                case 15:
                case 16:
                case 17:
                case FormField.TYPE_DATE_PICKER:
                case FormField.TYPE_CHOICE_PICKER:
                case 20:
                case FormField.TYPE_DATE_PICKER_TIME:
                case 24:
                case 25:
                    // Each single-row type gets its own separate display wrapper and advances the
                    // row index by one; types not listed here get no row.
                    visibleWrappers.add(new FieldValueWrapper(this, index, field));
                    index++;
                    break;
                case 21: 
                    // One row for the counter field itself, plus one row for each stored choice list.
                    CounterWithChoiceField counterField = (CounterWithChoiceField)field;                    
                    // addCounterWithOptions returns the number of rows it added, for example 3 for
                    // a counter field with two stored lists.
                    index += addCounterWithOptions(index, counterField);
                    break;
            }
        }
        // An extra type-4 row appended after all fields; type 4 maps to form_header_item and is
        // bound with the field's label and top-border flag.
        FormField endHeader = new FormField();
        endHeader.setType(4);
        visibleWrappers.add(new FieldValueWrapper(this, index, endHeader));
        
        adapter = new CustomArrayListAdapter(this, R.layout.news_item, visibleWrappers);
        adapter.setViewBinder(new CustomArrayListAdapter.ViewBinder() {
            
            // Only type-12 rows, the ones bound by bindSubformField, are reported as enabled.
            @Override
            public final boolean isEnabled(Object item) {
                FieldValueWrapper wrapper = (FieldValueWrapper)item;
                switch (wrapper.getField().getType()) {
                    case 12: return true;
                }
                return false;
            }
            
            @Override
            public final boolean areAllItemsEnabled() {
                return false;
            }
            
            @Override
            public final int getViewTypeCount() {
                return 25;
            }
            
            // The raw field type number is used directly as the adapter's view type.
            @Override
            public final int getItemViewType(Object item) {
                FieldValueWrapper wrapper = (FieldValueWrapper)item;
                return wrapper.getField().getType();
            }

            @Override
            public final int getItemLayout(Object item) {
                // Types not listed below fall back to form_blank_layout.
                int cellLayout = R.layout.form_blank_layout;
                FieldValueWrapper wrapper = (FieldValueWrapper)item;
                switch (wrapper.getField().getType()) {
                    case 14: 
                        cellLayout = R.layout.form_number_with_label_item;
                        break;
                    case 1:
                        cellLayout = R.layout.form_text_item;
                        break;
                    case 7:
                        cellLayout = R.layout.form_text_pwd_item;
                        break;
                    case FormField.TYPE_CHOICE_PICKER:
                        cellLayout = R.layout.form_choice_layout;
                        break;
                    case 12:
                        cellLayout = R.layout.form_subform_item;
                        break;
                    case 6:
                        cellLayout = R.layout.form_textarea_item;
                        break;
                    case 3:
                        cellLayout = R.layout.form_check_box_item;
                        break;
                    case FormField.TYPE_DATE_DROPDOWN:
                        cellLayout = R.layout.form_date_time_item;
                        break;
                    case FormField.TYPE_DATE_PICKER:
                        cellLayout = R.layout.form_date_only_item;
                        break;
                    case FormField.TYPE_DATE_PICKER_TIME:
                        cellLayout = R.layout.form_time_only_item;
                        break;
                    case 4: 
                        cellLayout = R.layout.form_header_item;
                        break;
                    case 9:
                        cellLayout = R.layout.form_title_item;
                        break;
                    case 16:
                    case 25:
                        cellLayout = R.layout.form_button_item;
                        break;
                    case FormField.TYPE_READ_ONLY_VALUE:
                        cellLayout = R.layout.form_readonly_value_item; 
                        break;
                    case 11:
                        cellLayout = R.layout.form_readonly_text_item;
                        break;
                    case 5:
                        cellLayout = R.layout.form_separator_line_item;
                        break;
                    case 20:
                        // Both counter layouts come from overridable methods, so a subclass can
                        // replace them by overriding getCounterLayout or
                        // getCounterWithOptionLayout.
                        cellLayout = getCounterLayout();
                        break;
                    case 21:
                        cellLayout = getCounterWithOptionLayout();
                        break;
                    case FormField.TYPE_COUNTER_CHOICE_VALUE:
                        cellLayout = R.layout.form_counter_with_option_value_item;
                        break;
                    case 24:
                        cellLayout = R.layout.form_read_only_with_details;
                        break;
                }
                return cellLayout;
            }

            @Override
            public final boolean bindView(final View view, Object value) {
                FieldValueWrapper wrapper = (FieldValueWrapper)value;
                switch (wrapper.getField().getType()) {
                    case 14: 
                        bindNumberField(view, wrapper);
                        break;
                    case FormField.TYPE_DATE_DROPDOWN: 
                    case FormField.TYPE_DATE_PICKER: 
                        bindDateField(view, wrapper);
                        break;
                    case FormField.TYPE_DATE_PICKER_TIME: 
                        bindTimeField(view, wrapper);
                        break;
                    case 1:
                    case 7:
                        bindTextField(view, wrapper);
                        break;
                    case FormField.TYPE_CHOICE_PICKER:
                        bindChoiceField(view, wrapper);
                        break;
                    case 20:
                        bindStepperField(view, wrapper);
                        break;
                    case 21:
                        bindCounterField(view, wrapper);
                        break;
                    case FormField.TYPE_COUNTER_CHOICE_VALUE:
                         {
                            // A value row stands for one stored choice list of a counter field;
                            // its selectedIndex is that list's position in the field's List in
                            // formValues, set by addCounterWithOptions.
                            final CounterWithChoiceValueField field = (CounterWithChoiceValueField)wrapper.getField();
                            TextView labelView = (TextView)view.findViewById(R.id.form_cell_label);
                            labelView.setText(field.getCounterField().getLabel());
                            TextView valueView = (TextView)view.findViewById(R.id.form_cell_value);
                            valueView.setText(((CounterWithChoiceValueField)wrapper.getField()).getDisplayValue());
                            ((Button)view.findViewById(R.id.btnMinus)).setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    // Removes this row's list from the shared List by position.
                                    // When the last one goes, the key itself is dropped, so the
                                    // counter shows an empty count and a required check finds no
                                    // value.
                                    List valueList = (List)formValues.get(field.getCounterField().getParamName());
                                    valueList.remove(field.getSelectedIndex());
                                    if (valueList.size() == 0) {
                                        formValues.remove(field.getCounterField().getParamName());
                                    }
                                    // animateRemove rebuilds the form when its slide ends, which
                                    // renumbers the remaining value rows from 0.
                                    animateRemove(view);
                                    saveFormValues(false);
                                }
                            });
                            
                            view.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    dismissDialog();
                                    if (choiceDialogManager == null) {
                                        choiceDialogManager = new ChoiceDialogManager(GenericFormActivity.this, field);
                                    }
                                    // Clears the counter field's selections and reloads them from
                                    // this row's stored list before the dialog opens, so the
                                    // dialog edits this entry rather than starting blank.
                                    field.getCounterField().resetSelections();
                                    List valueList = (List)formValues.get(field.getCounterField().getParamName());
                                    // put the stored choice list for this row back into the field
                                    field.setValues((List)valueList.get(field.getSelectedIndex()));
                                    dialog = choiceDialogManager.showDialog(field);
                                    dialog.show();
                                    choiceDialogManager.refresh();
                                }
                            });
                            
                        }
                        break;
                    case 6:
                        bindTextValue(view, wrapper);
                        break;
                    case 3:
                        bindCheckBox(view , wrapper);
                        break;
                    case 12:
                        bindSubformField(view, wrapper.getField());
                        break;
                    case 25:
                    case 16:
                        {
                            final FormField field = wrapper.getField();
                            Button button = (Button)view.findViewById(R.id.form_cell_button);
                            button.setText(field.getLabel());
                            button.setOnClickListener(new OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    switch (field.getType()) {
                                        case 25:
                                            openCalendarEvent(field);
                                            break;
                                        case 16:
                                            // Subject and body come from the field's JSON, with
                                            // "<br/>" in the body turned into a newline, and both
                                            // are placed into a mailto URI; the intent is only
                                            // started when AppManager reports that something can
                                            // handle it.
                                            String uriString = MessageFormat.format("mailto:?subject={0}&body={1}", field.getJson().optString("subject"), field.getJson().optString("body").replace("<br/>", "\n"));
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                                            if (AppManager.getInstance().canHandleIntent(intent)) {
                                                startActivity(intent);
                                            }
                                            break;
                                    }
                                }
                            });
                        }
                        break;
                    case FormField.TYPE_READ_ONLY_VALUE:
                        {
                            final FormField field = wrapper.getField();
                            TextView label = (TextView)view.findViewById(R.id.form_cell_label);
                            label.setText(field.getLabel());
                            TextView valueView = (TextView)view.findViewById(R.id.form_cell_value);
                            // Read-only value rows show the field's default value, while type-24
                            // rows below show the prompt instead.
                            valueView.setText(field.getDefaultValue());
                        }
                        break;
                    case 24:
                        {
                            final FormField field = wrapper.getField();
                            TextView label = (TextView)view.findViewById(R.id.form_cell_label);
                            label.setText(field.getLabel());
                            TextView valueView = (TextView)view.findViewById(R.id.form_cell_value);
                            valueView.setText(field.getPrompt());
                        }
                        break;
                    case 11:
                        bindLinkifiedValue(view, wrapper.getField());
                        break;
                    case 5:
                        bindLinkifiedValue(view, wrapper.getField());
                        break;
                    case 4: 
                        FormField field = wrapper.getField();
                        TextView mainTextView = (TextView)view.findViewById(R.id.form_main_text);
                        mainTextView.setText(field.getLabel());
                        // The top border is set on every bind, either visible or gone, so a reused
                        // header layout does not keep an older setting.
                        view.findViewById(R.id.form_cell_top_border).setVisibility(field.isTopAndroidLine() ? View.VISIBLE : View.GONE);
                        break;
                    case 9: 
                        final FormField titleField = wrapper.getField();
                        TextView mainTitleTextView = (TextView)view.findViewById(R.id.form_main_text);
                        final ImageView icon = (ImageView)view.findViewById(R.id.icon);
                        mainTitleTextView.setText(titleField.getLabel());
                        Drawable drawable = null;
                        if (titleField.getHint() != null) {
                            // The hint serves as the image key for ImgCache. If no drawable comes
                            // back at once, the listener sets the icon when loading finishes, and
                            // the field's own icon is used meanwhile.
                            drawable = ImgCache.getInstance().fetchImage(titleField.getHint(), new ImgCache.Listener() {
                                
                                @Override
                                public final void onDrawableLoaded(Drawable loaded) {
                                    icon.setImageDrawable(loaded);
                                }
                            });
                        }
                        if (drawable == null) drawable = titleField.getIcon();
                        if (drawable!=null) {
                            icon.setImageDrawable(drawable);
                            icon.setVisibility(View.VISIBLE);
                        } else {
                            // Hidden when neither the cache nor the field gives a drawable.
                            icon.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }


        });
        
        // Rows are not recycled: every adapter position becomes a fresh view added to the scroll
        // content, so all rows exist at once and each binding runs once per build.
        ViewGroup contentHolder = getScrollContent();
        if (contentHolder != null) {
            contentHolder.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View previous = null;
            for (int position = 0; position < adapter.getCount(); position++) {
                View itemView = adapter.getView(position, null, scrollView);
                View view = ((FieldValueWrapper)adapter.getItem(position)).view;
                // The wrapper's view is read after getView has produced the row. Focus links join
                // consecutive rows that have an input view, set only by the text and checkbox
                // bindings, and skip rows without one, so moving focus down from one input reaches
                // the next.
                if (view!=null && previous!=null) {
                    previous.setNextFocusDownId(view.getId());
                    view.setNextFocusUpId(previous.getId());
                }
                if (view!=null) {
                    previous = view;
                }
                contentHolder.addView(itemView, position, params);
            }
            contentHolder.invalidate();
        }
    }

    /**
     * Needs the layout from getLayoutId to be set already, because both buttons are looked up in
     * it; the cancel button keeps its layout text when the form has no cancel title.
     */
    protected void bindButtons() {
        sendButton = ((Button)findViewById(R.id.form_send_button));
        Button cancelButton = ((Button)findViewById(R.id.form_cancel_button));
        sendButton.setText(form.getButtonTitle());
        sendButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        if (form.getCancelButtonTitle()!=null)
            cancelButton.setText(form.getCancelButtonTitle());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                closeForm();
            }
        });
    }
    
    /**
     * Shows a progress dialog, then sends collectParams by GET or POST on a new thread and posts a
     * toast with the outcome. Any exception, including the IOExceptions parseResponse throws for
     * server errors, is logged and replaced by the form's failure message, so the server's error
     * text reaches only the log.
     */
    protected void submitForm() {
        final ProgressDialog progress = ProgressDialog.show(getParent().getParent(), "", form.getWaitMessage(), true);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                String message = null;
                try {
                    JSONObject json = null;
                    if (form.isUseGet()) {
                        json = ServerHelper.getInstance().getJson(form.getFormActionUrl(), collectParams());
                    } else {
                        json = ServerHelper.getInstance().postJson(form.getFormActionUrl(), collectParams());
                    }
                    message = parseResponse(json);
                } catch (IOException e) {
                    Log.w("generic form", "failed sending request", e);
                    message = form.getWaitFailedMessage();
                } catch (Exception e) {
                    Log.w("generic form", "failed sending request", e);
                    message = form.getWaitFailedMessage();
                } finally {
                    // Dismissed in finally so the progress dialog closes on success and on failure
                    // alike.
                    progress.dismiss();
                }
                final String result = message;
                // The toast is posted through the scroll view because this code runs on the worker
                // thread.
                getScrollView().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(getParent().getParent(), result, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }).start();
    }
    
    /**
     * Merges three layers into String parameters, later ones overriding earlier ones: non-empty
     * field defaults, the fixed "Phone Type"="Android", then every formValues entry. A field named
     * paramOrder gets "|Phone Type" appended, so "name|email" becomes "name|email|Phone Type" and
     * the added parameter is listed in it.
     */
    protected Map collectParams() {
        Map map = new HashMap();
        for (FieldValueWrapper wrapper : (List<FieldValueWrapper>)allWrappers) {
            if (wrapper.getField().getParamName() != null && wrapper.getField().getParamName().length() > 0 &&
                    wrapper.getField().getDefaultValue() !=null && wrapper.getField().getDefaultValue().length() > 0) {
                String value = wrapper.getField().getDefaultValue();
                if (wrapper.getField().getParamName().equals("paramOrder")) {
                    value += "|Phone Type";
                }
                map.put(wrapper.getField().getParamName(), value);
            }
        }
        map.put("Phone Type", "Android");
        for (String key : ((Map<String, Object>)formValues).keySet()) {
            Object value = formValues.get(key);
            // List values are sent as JSON array text; if the conversion throws, the List's own
            // toString is sent instead.
            if (List.class.isAssignableFrom(value.getClass())) {
                try {
                    JSONArray ja = (JSONArray)JsonHelper.toJson(value);
                    value = ja.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every value goes through toString, so non-String values taken from profile or login
            // maps are sent as their string form.
            map.put(key, value.toString());
        }
        return map;
    }
    
    /**
     * Server errors are signalled as IOException: an "error" key carries the message, and a
     * "#error" key carries it in "#data". On success it may schedule finish after 1500 ms, clears
     * clear-on-submit values and returns the success text for the toast.
     */
    protected String parseResponse(JSONObject json) throws IOException {
        if (json.has("error")) {
            throw new IOException(json.optString("error"));
        } else if (json.has("#error")) {
            throw new IOException(json.optString("#data"));
        } else {
             if (form.isPopWhenDone()) {
                 // Posted through the scroll view because parseResponse runs on the submit thread,
                 // so finish happens on the UI thread.
                 scrollView.postDelayed(new Runnable() {
                     
                     @Override
                     public void run() {
                         finish();
                     }
                 }, 1500);
             }
             clearOnSubmitValues();
             return form.getWaitSuccessMessage();
        }
    }
    
    protected void closeForm() {
        finish();
    }
    
    /**
     * Forms with an empty action use the read-only layout; onCreate also skips the buttons, the
     * write thread and the submit check for them.
     */
    protected int getLayoutId() { 
        return form.isFormActionEmpty() ? R.layout.generic_read_only_form_layout : R.layout.generic_form_layout; 
    }
    
    boolean animating;
    
    /**
     * While animateRemove is running, every touch is consumed by returning true without
     * dispatching, so rows about to be rebuilt cannot be tapped.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return animating ? animating : super.dispatchTouchEvent(ev);
    }
    
    /**
     * Adds the counter row plus one value row per stored choice list and returns how many rows it
     * added. Example: with two lists stored, the value rows get selected indexes 0 and 1 and the
     * method returns 3.
     */
    private int addCounterWithOptions(int startingIndex , CounterWithChoiceField field) {
        int index = startingIndex;
        // add the first field that contains the pick button.
        visibleWrappers.add(new FieldValueWrapper(this, index, field));
        index++;
        int counter = 1;
        
        // one row for each stored choice list of this field
        List values = (List)formValues.get(field.getParamName());
        if (values != null) {
            List<List> arrayOfValues = values;
            for (List valueList : arrayOfValues) {
                CounterWithChoiceValueField valuePresenter = new CounterWithChoiceValueField();
                valuePresenter.setSelectedIndex(counter-1);
                valuePresenter.setCounterField(field);
                // set the values to the list
                valuePresenter.setValues(valueList);
                visibleWrappers.add(new FieldValueWrapper(this, index, valuePresenter));
                index++;
                counter++;
            }
        }
        return counter;
    }
    
    /**
     * Resolves the date for a date row: the current time in the field's time zone (or the default
     * one), replaced by the parsed default when nothing is stored, then by the parsed stored value
     * when one exists. TYPE_DATE_PICKER fields never take their default, and a string that fails
     * to parse leaves the previous time in place.
     */
    protected final Calendar getCalendarFor(final FieldValueWrapper wrapper) {
        final String storedValue = (String)formValues.get(wrapper.getField().getParamName());
        Calendar calendar;
        DatePickerFormField field = (DatePickerFormField)wrapper.getField();
        if (field.getTimeZone() != null) {
            calendar = Calendar.getInstance(field.getTimeZone());
        } else {
            calendar = Calendar.getInstance();
        }
        Date now = new Date();
        calendar.setTime(now);
        if (storedValue == null && wrapper.getField().getDefaultValue() != null) {
            try {
                String dateString = field.getDefaultValue();
                if (wrapper.getField().getType() != FormField.TYPE_DATE_PICKER) {
                    calendar.setTime(field.getDateFormat().parse(dateString));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (storedValue!=null) {
            try {
                // Stored values are parsed with getDateFormatter, the same formatter saveDateTime
                // writes with, so a saved value reads back unchanged; defaults use getDateFormat
                // instead.
                calendar.setTime(wrapper.getField().getDateFormatter().parse(storedValue));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return calendar;
        
    }
    
    /**
     * Shows the resolved date and time on the two buttons and opens a date or time dialog on tap;
     * the time button can be missing from the layout, so it is null-checked.
     */
    protected final void bindDateField(View view, final FieldValueWrapper wrapper) {
        TextView label = (TextView)view.findViewById(R.id.label_view);
        label.setText(wrapper.getField().getLabel());
        // Show the correct buttons as desired
        final Button dateButton = (Button)view.findViewById(R.id.form_cell_date_button);
        final Button timeButton = (Button)view.findViewById(R.id.form_cell_time_button);
        // set the dates to the saved date.
        // if there isn't one, set the default value from the field.
        final Calendar calendar = getCalendarFor(wrapper);
        updateDateTimeButtons(calendar.getTime(), dateButton, timeButton, ((DatePickerFormField)wrapper.getField()).getTimeZone());
        dateButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismissDialog();
                // The calendar is resolved again on every tap so the dialog starts from the latest
                // saved value, not the one present at bind time.
                final Calendar calendar = getCalendarFor(wrapper);
                dialog = new DatePickerDialog(getParent().getParent(), new DatePickerDialog.OnDateSetListener() {
                    
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day change; the resolved hour and minute stay.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        saveDateTime(wrapper, dateButton, timeButton, calendar);
                    }
                    
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        if (timeButton!=null) {
            timeButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    final Calendar calendar = getCalendarFor(wrapper);
                    dialog = new TimePickerDialog(getParent().getParent(), new TimePickerDialog.OnTimeSetListener() {
                        
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Only hour and minute change; the date and the seconds stay as
                            // resolved.
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            saveDateTime(wrapper, dateButton, timeButton, calendar);
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                    dialog.show();
                }
            });
        }
    }
    
    /**
     * Fills a single EditText from the map value, else the field default, and the wrapper's own
     * value overrides both. The watcher is attached last, so filling in the text does not fire it
     * and trigger a save.
     */
    protected void bindTextField(View view, FieldValueWrapper wrapper) {
        EditText editText = (EditText)view.findViewById(R.id.form_cell_value);
        // Detaches the watcher from the view bound earlier before switching, so an old EditText
        // cannot keep writing into this field.
        if (wrapper.view!=null && wrapper.view != view) {
            ((TextView)wrapper.view).removeTextChangedListener(wrapper.textWatcher);
            wrapper.view = null;
        } 
        editText.setTextColor(Color.BLACK);
        wrapper.view = editText;
        String value = (String)formValues.get(wrapper.getField().getParamName());
        if (value == null) {
            value = wrapper.getField().getDefaultValue();
        } 
        editText.setText(value);
        editText.setHint(wrapper.getField().getLabel());
        if (wrapper.value!=null) {
            editText.setText(wrapper.value.toString());
        }
        editText.addTextChangedListener(wrapper.textWatcher);
    }
    
    /**
     * Bound like a text field, but the prompt becomes the hint and the label goes to a separate
     * label view.
     */
    protected final void bindNumberField(View view, FieldValueWrapper wrapper) {
        bindTextField(view, wrapper);
        EditText editText = (EditText)view.findViewById(R.id.form_cell_value);
        editText.setHint(wrapper.getField().getPrompt());
        TextView label = (TextView)view.findViewById(R.id.label_view);
        label.setText(wrapper.getField().getLabel());        
    }
    
    /**
     * Only rows in visibleWrappers are checked; both the row value and the map entry are cleared,
     * so the next bind falls back to the default.
     */
    protected final void clearOnSubmitValues() {
        for (FieldValueWrapper wrapper : (List<FieldValueWrapper>)visibleWrappers) {
            if (wrapper.getField().isClearOnSubmit()) {
                wrapper.value = null;
                formValues.remove(wrapper.getField().getParamName()); 
            }
        }
    }
    
    /**
     * The listener is attached before setChecked, so if setChecked changes the box's state the
     * listener fires, writes "YES" or "NO" back and updates the submit state.
     */
    protected final void bindCheckBox(View view, FieldValueWrapper wrapper) {
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        if (wrapper.view!=null && wrapper.view != view) {
            ((CheckBox)wrapper.view).setOnCheckedChangeListener(null);
            wrapper.view = null;
        } 
        wrapper.view = checkBox;
        checkBox.setOnCheckedChangeListener(wrapper.checkListener);
        String value = (String)formValues.get(wrapper.getField().getParamName());
        if (value==null) {
            value = wrapper.getField().getDefaultValue() != null ? wrapper.getField().getDefaultValue() : "NO";
        }
        // The resolved value, or the default (else "NO") if nothing is stored, is written back, so
        // an untouched checkbox is still submitted.
        formValues.put(wrapper.getField().getParamName(), value);
        // Any text other than "yes" in any letter case, including a default such as "true", leaves
        // the box unchecked.
        checkBox.setChecked(value.equalsIgnoreCase("YES"));
        checkBox.setHint(wrapper.getField().getLabel());
        checkBox.addTextChangedListener(wrapper.textWatcher);
    }
    
    /**
     * Shows the stored choice, else the prompt, on the select button; a tap opens a single-choice
     * list preselected at the stored value's position.
     */
    protected final void bindChoiceField(View view, FieldValueWrapper wrapper) {
        final FormField field = wrapper.getField();
        TextView label = (TextView)view.findViewById(R.id.label_view);
        label.setText(field.getLabel());

        final Button selectButton = (Button)view.findViewById(R.id.form_select_button); 
        final String value = (String)formValues.get(field.getParamName());
        if (value!=null) {
            selectButton.setText(value);
        } else if (field.getPrompt() != null && field.getPrompt().length() > 0) {
            selectButton.setText(field.getPrompt());
        }
        if (selectButton!=null) {
            selectButton.setEnabled(true);
            selectButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    String value = (String)formValues.get(field.getParamName());
                    final ChoicePickerFormField choiceField = (ChoicePickerFormField)field;
                    // -1 means no preselection: either nothing is stored or the stored text is not
                    // among the choice items.
                    int index = value!=null ? choiceField.getChoiceItems().indexOf(value) : -1;
                    CharSequence[] choices = (CharSequence[])choiceField.getChoiceItems().toArray(new String[choiceField.getChoiceItems().size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParent().getParent());
                    builder.setTitle(field.getPrompt());
                    builder.setSingleChoiceItems(choices, index, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A which of -1 clears the choice and restores the prompt, or "Select"
                            // when there is no prompt; otherwise the chosen item's text is stored
                            // and shown.
                            if (which == -1) {
                                formValues.remove(field.getParamName());
                                if (field.getPrompt()!=null && field.getPrompt().length() > 0) {
                                    selectButton.setText(field.getPrompt());
                                } else {
                                    selectButton.setText("Select");
                                }
                            } else {
                                formValues.put(field.getParamName(), choiceField.getChoiceItems().get(which));
                                selectButton.setText((CharSequence)choiceField.getChoiceItems().get(which));
                            }
                            updateSubmitState();
                            dismissDialog();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                    // setOwnerActivity is called after show, with the same grandparent activity
                    // used as the builder's context.
                    dialog.setOwnerActivity(getParent().getParent());
                }
            });
        }
    }
    
    /**
     * Only a showing dialog is dismissed and forgotten; a dialog that has already closed stays
     * referenced until the next one replaces it.
     */
    public final void dismissDialog() {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    /**
     * Shows how many choice lists are stored; zero or a missing key shows an empty count. The plus
     * button starts a new empty entry by resetting the field's selections and opening the choice
     * dialog on a fresh value presenter.
     */
    protected final void bindCounterField(View view, FieldValueWrapper wrapper) {
        final FormField field = wrapper.getField();
        TextView label = (TextView)view.findViewById(R.id.form_cell_label);
        label.setText(field.getLabel());
        
        TextView valueView = (TextView)view.findViewById(R.id.form_cell_value);
        valueView.setText(field.getPrompt());

        List<Object> values = (List<Object>)formValues.get(field.getParamName());
        int countedValues = values==null ? 0 : values.size();
        valueView = (TextView)view.findViewById(R.id.form_cell_value_count);
        if (countedValues == 0) {
            valueView.setText("");
        } else {
            valueView.setText("" + countedValues);
        }
        Button plusButton = (Button)view.findViewById(R.id.btnPlus);
        if (plusButton!=null) {
            plusButton.setEnabled(true);
            plusButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    ((CounterWithChoiceField)field).resetSelections();
                    CounterWithChoiceValueField valuePresenter = new CounterWithChoiceValueField();
                    valuePresenter.setCounterField((CounterWithChoiceField)field);
                    if (choiceDialogManager == null) {
                        // The manager is created once with whichever presenter comes first; later
                        // taps pass their own presenter to showDialog.
                        choiceDialogManager = new ChoiceDialogManager(GenericFormActivity.this, valuePresenter);
                    }
                    dialog = choiceDialogManager.showDialog(valuePresenter);
                    dialog.show();
                    choiceDialogManager.refresh();
                }
            });
        }
    }
    
    /**
     * Stepper counts are stored as decimal strings. A missing key or "0" shows an empty count and
     * disables minus.
     */
    protected final void bindStepperField(View view, final FieldValueWrapper wrapper) {
        final FormField field = wrapper.getField();
        TextView label = (TextView)view.findViewById(R.id.form_cell_label);
        label.setText(field.getLabel());
        
        TextView valueView = (TextView)view.findViewById(R.id.form_cell_value);
        valueView.setText(field.getPrompt());

        String count = (String)formValues.get(field.getParamName());
        final TextView countView = (TextView)view.findViewById(R.id.form_cell_value_count);
        if (count==null || count.equals("0")) {
            countView.setText("");
            count = null;
        } else {
            countView.setText(count);
        }
        Button plusButton = (Button)view.findViewById(R.id.btnPlus);
        if (plusButton!=null) {
            final Button minusButton = (Button)view.findViewById(R.id.btnMinus);
            plusButton.setEnabled(true);
            minusButton.setEnabled(count!=null);
            plusButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String newCount = (String)formValues.get(field.getParamName());
                    // The map is read again on each tap instead of using a captured value, so plus
                    // and minus work from the same count. Example: "2" becomes "3" and minus is
                    // enabled.
                    int number = newCount!=null ? Integer.valueOf(newCount) : 0;
                    number++;
                    formValues.put(field.getParamName(), "" + number);
                    countView.setText("" + number);
                    minusButton.setEnabled(true);
                    updateSubmitState();
                }
            });
            minusButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String newCount = (String)formValues.get(field.getParamName());
                    int number = newCount!=null ? Integer.valueOf(newCount) : 0;
                    // The new number is stored even when it reaches 0; "0" is a non-empty string,
                    // so a required stepper still counts as filled in updateSubmitState. Example:
                    // "1" becomes "0", the count is blanked and minus is disabled.
                    number--;
                    formValues.put(field.getParamName(), "" + number);
                    if (number > 0) {
                        countView.setText("" + number);
                    } else {
                        countView.setText("");
                    }
                    minusButton.setEnabled(number > 0);
                    updateSubmitState();
                }
            });
        }
    }


    
    protected int getCounterLayout() {
        return R.layout.form_counter_item;
    }
    
    
    protected int getCounterWithOptionLayout() {
       return R.layout.form_counter_with_option_item;
    }
    
    /**
     * A click marks the row selected with the list selector background and opens the subform.
     */
    protected void bindSubformField(View view, final FormField field) {
        TextView textView = (TextView)view.findViewById(R.id.form_cell_label);
        textView.setText(field.getLabel());
        view.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                v.setBackgroundResource(android.R.drawable.list_selector_background);
                openSubform(field);
            }
        });
    }
    
    protected void openSubform(final FormField field) {
        Intent intent = TabActivityDispatch.intentForAboutPage(this, field.getSubform());
        // The tag is built from the subform's hashCode, so equal subforms get equal tags.
        String tag = "subform " + field.getSubform().hashCode();
        getTabGroupActivity().startTabActivity(tag, intent, true, true);
    }
    
    /**
     * Shows the field's label, not a value, with web, email, phone and map addresses turned into
     * links.
     */
    protected static void bindLinkifiedValue(View view, FormField field) {
        TextView valueView = (TextView)view.findViewById(R.id.form_cell_value);
        valueView.setText(field.getLabel());
        Linkify.addLinks(valueView, Linkify.ALL);
    }
    
    protected final void bindTextValue(View view, FieldValueWrapper wrapper) {
        bindTextField(view, wrapper);
    }
    
    /**
     * Time-only rows use a TimePicker inside an AlertDialog so each change can be checked against
     * the field's allowed date ranges; only Done saves, and Cancel leaves the stored value
     * unchanged.
     */
    protected final void bindTimeField(View view, final FieldValueWrapper wrapper) {
        TextView label = (TextView)view.findViewById(R.id.label_view);
        label.setText(wrapper.getField().getLabel());
        // Show the correct buttons as desired
        final Button timeButton = (Button)view.findViewById(R.id.form_cell_time_button);
        // set the dates to the saved date.
        // if there isn't one, set the default value from the field.
        final Calendar calendar = getCalendarFor(wrapper);
        final DatePickerFormField field = (DatePickerFormField)wrapper.getField();
        updateDateTimeButtons(calendar.getTime(), null, timeButton, field.getTimeZone());
        timeButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismissDialog();
                final Calendar calendar = getCalendarFor(wrapper);
                final TimePicker picker = new TimePicker(getParent().getParent());
                picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        // ignoreTimeChanges is true while this code moves the picker itself, so
                        // those moves are not checked again.
                        if (!ignoreTimeChanges) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            Date picked = calendar.getTime();
                            boolean correctTime = false;
                            // A time is valid when no ranges exist; otherwise it must be at or
                            // after the minimum date and inside at least one range.
                            if (field.getDateRanges().isEmpty()) {
                                correctTime = true;
                            } else if (picked.getTime() >= field.getMinimumDate().getTime()) {
                                for (DateRange range : (List<DateRange>)field.getDateRanges()) {
                                    correctTime = range.contains(picked);
                                    if (correctTime)
                                        break;
                                }
                            }
                            if (!correctTime) {
                                // Snapping: a time before the minimum date goes to the minimum
                                // date; otherwise to the start of the first range, in list order,
                                // that starts at or after the pick, or to the latest end date if
                                // none does. Example with ranges 09:00-12:00 and 14:00-17:00:
                                // 13:00 snaps to 14:00 and 18:00 snaps to 17:00.
                                Date snapTo = field.getMinimumDate();
                                if (picked.getTime() >= field.getMinimumDate().getTime()) {
                                    boolean foundStart = false;
                                    for (DateRange range : (List<DateRange>)field.getDateRanges()) {
                                        if (range.getStartDate().getTime() >= picked.getTime()) {
                                            snapTo = range.getStartDate();
                                            foundStart = true;
                                            break;
                                        }
                                    }
                                    
                                    // no range starts later, so use the latest end date
                                    if (!foundStart) {
                                        Date lastEndDate = new Date(0);
                                        for (DateRange range : (List<DateRange>)field.getDateRanges()) {
                                            if (lastEndDate.getTime() < range.getEndDate().getTime()) {
                                                lastEndDate = range.getEndDate();
                                            }
                                        }
                                        snapTo = lastEndDate;
                                    }
                                }
                                calendar.setTime(snapTo);
                                // The corrected time is written back to the picker 100 ms later
                                // rather than inside this callback, with the guard flag set around
                                // it.
                                picker.postDelayed(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        ignoreTimeChanges = true; // preventing a cascade
                                        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                                        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                                        ignoreTimeChanges = false;
                                    }
                                }, 100);
                            }
                        }
                    }
                });
                // Initial values are set with the guard on so they do not run the range check.
                ignoreTimeChanges = true; // preventing a cascade
                picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                ignoreTimeChanges = false;
                
                
                AlertDialog.Builder builder = new AlertDialog.Builder(getParent().getParent());
                builder.setView(picker);
                builder.setCancelable(true);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Takes the hour and minute the picker shows at the moment Done is
                        // pressed.
                        calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
                        saveDateTime(wrapper, null, timeButton, calendar);
                        dismissDialog();
                    }
                });
                dialog = builder.create();
                dialog.show();
            }
        });
    }
    
    /**
     * A required row passes when its map value is non-null and is a non-empty String, a non-empty
     * List, or any other type. Example: "" and an empty List fail, "0" passes. Each call also
     * schedules a save, so every edit is written out.
     */
    protected final void updateSubmitState() {
        boolean canSubmit = true;
        for (FieldValueWrapper wrapper : (List<FieldValueWrapper>)visibleWrappers) {
            Object value = formValues.get(wrapper.getField().getParamName());
            String valuePlaceholder = " ";
            if (value!=null && String.class.isAssignableFrom(value.getClass())) {
                valuePlaceholder = (String)value;
            }
            if (value!=null && List.class.isAssignableFrom(value.getClass())) {
                valuePlaceholder = ((List)value).size() > 0 ? " " : "";
            }
            canSubmit &= wrapper.getField().isRequired() ? (value!=null && valuePlaceholder.length() > 0) : true;
        }
        if (sendButton!=null)
            sendButton.setEnabled(canSubmit);
        saveFormValues(false);
    }
    
    /**
     * Fades the removed row and slides every row below it up by its height over 500 ms, ignoring
     * touches in the meantime. When the slide ends, the form is rebuilt on a later pass of the
     * message loop, which recreates all rows from formValues and clears the animating flag.
     */
    protected final void animateRemove(final View view) {
        final ViewGroup scrollGroup = (ViewGroup)findViewById(R.id.form_scroll_content);
        Animation alphaAnim = new AlphaAnimation(1, 0);
        int fromY = view.getTop();
        int height = view.getHeight();
        // Only the end Y delta, minus the row height, is non-zero; the type arguments are 0, which
        // is Animation.ABSOLUTE, so the values are pixels.
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, -1 * height);
        alphaAnim.setDuration(500);
        translateAnimation.setDuration(500);
        animating = true;
        translateAnimation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                scrollGroup.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        buildForm();
                        updateSubmitState();
                        animating = false;
                    }
                });
            }
        });
        for (int i=0; i<scrollGroup.getChildCount(); i++) {
            View child = scrollGroup.getChildAt(i);
            // Rows are compared by top position, so only those below the removed row share the
            // slide animation.
            if (child.getTop() > fromY) {
                child.startAnimation(translateAnimation);
            }
        }
        view.startAnimation(alphaAnim);
    }
    
    /**
     * Updates the button text, stores the date as text from getDateFormatter under the field's
     * parameter name, and refreshes the submit state, which also schedules a save.
     */
    protected final void saveDateTime(FieldValueWrapper wrapper, Button dateButton, Button timeButton, Calendar calendar) {
        DatePickerFormField field = (DatePickerFormField)wrapper.getField();
        updateDateTimeButtons(calendar.getTime(), dateButton, timeButton, field.getTimeZone());
        formValues.put(wrapper.getField().getParamName(), wrapper.getField().getDateFormatter().format(calendar.getTime()));
        updateSubmitState();
    }
    
    /**
     * Guard flag for the TimePicker updates that bindTimeField makes in code.
     */
    boolean ignoreTimeChanges = false;
    
    /**
     * Formats with the device's locale-dependent date and time formats, in the field's time zone
     * when it has one; null buttons are skipped, since time-only rows pass no date button.
     */
    private void updateDateTimeButtons(Date date, Button dateButton, Button timeButton, TimeZone timeZone) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        if (timeZone != null) {
            dateFormat.setTimeZone(timeZone);
            timeFormat.setTimeZone(timeZone);
        }
        if (dateButton!=null) dateButton.setText(dateFormat.format(date));
        if (timeButton!=null) timeButton.setText(timeFormat.format(date));
    }
    
    /**
     * The field's tag must be a CalendarFeedItem; its start and end become epoch-millisecond
     * extras on an edit intent for a calendar event, and the location is added only when present.
     */
    protected final void openCalendarEvent(FormField field) {
        CalendarFeedItem item = (CalendarFeedItem)field.getTag();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", item.getStartDate().getTime());
        intent.putExtra("endTime", item.getEndDate().getTime());
        if (item.getLocation()!=null) {
            intent.putExtra("eventLocation", item.getLocation());
        }
        intent.putExtra("description", item.getDescription());
        intent.putExtra("title", item.getTitle());
        startActivity(intent);
    }
    
    /**
     * Order matters: the form must be read before the layout is chosen, the layout set before
     * buttons and views are looked up, and buildForm must run before updateSubmitState walks
     * visibleWrappers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = readFormFromIntent();
        if (!form.isFormActionEmpty()) {
            // Started only for forms with an action; this alone decides whether values are ever
            // saved.
            writeThread = new ScheduleWriteThread();
            writeThread.start();
        }
        setLayoutResource(getLayoutId());
        if (!form.isFormActionEmpty())
            bindButtons();
        scrollView = (ScrollView)findViewById(R.id.form_scroll_area);
        buildForm();
        if (!form.isFormActionEmpty())
            updateSubmitState();
    }

    /**
     * The form arrives as the "page" extra.
     */
    protected GenericForm readFormFromIntent() {
        return (GenericForm)getIntent().getExtras().get("page");
    }
    
    /**
     * Closes any open dialog and writes the values at once instead of scheduling, since the
     * activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        saveFormValues(true);
    }
    
    /**
     * Hides the soft keyboard when an input row has focus as the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        for (FieldValueWrapper field : (List<FieldValueWrapper>)visibleWrappers) {
            if (field.view!=null && TextView.class.isAssignableFrom(field.view.getClass())) {
                
            }
            if (field.view != null && field.view.hasFocus()) {
                InputMethodManager manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(field.view.getWindowToken(), 0);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    public final ScrollView getScrollView() {
        return scrollView;
    }    
    
}

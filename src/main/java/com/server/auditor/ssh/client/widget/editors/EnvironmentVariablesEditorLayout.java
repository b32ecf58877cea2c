/*
 * Shows an SSH config's environment variables as rows of key = value and lets the user add, edit
 * and remove them. The stored copy is a JSON object string kept in the SshProperties given to
 * setConfig. Every change is rebuilt as a map, serialized with toJson and passed to setVariables,
 * which writes the config and re-parses the string into the displayed list. Adding and editing
 * open a VariableEditFragment in the content frame through the supplied FragmentManager, and they
 * act only when its save listener fires with a non-null pair. setConfig must come before
 * setVariables, and setFragmentManager must come before any add or edit tap.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.variables.VariableEditFragment;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnvironmentVariablesEditorLayout extends LinearLayout {


    /**
     * One shared Gson instance serves both the static parser and instance serialization.
     */
    private static Gson gson = new Gson();

    private FragmentManager fragmentManager;
    private VariablesAdapter adapter;
    /**
     * The adapter holds this same list instance, so clearing and refilling it here and then
     * calling notifyDataSetChanged is what updates the rows.
     */
    private List<Pair<String, String>> variables;
    private SshProperties config;
    private TextView premiumTitle;

    private final Context context;

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.env_variables_editor_item_layout, this);
        // On API 16 and later the inflated layout animates size changes linearly over 200 ms as
        // rows come and go.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            layout.getLayoutTransition().setDuration(200);
            layout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());
        }
        TextView addButton = (TextView) layout.findViewById(R.id.add_new_env_variable);
        premiumTitle = (TextView) layout.findViewById(R.id.premium_title);
        RecyclerView variablesList = (RecyclerView) layout.findViewById(R.id.variables_list);
        variables = new ArrayList<>();
        // The adapter reports taps by row position, and these lambdas route them back to
        // editVariable and removeVariable.
        adapter = new VariablesAdapter(variables, i -> editVariable(i), i -> removeVariable(i));
        variablesList.setAdapter(adapter);
        variablesList.setItemAnimator(new DefaultItemAnimator());
        variablesList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only a logged-in pro user gets an active add button. Otherwise the premium label shows,
        // the button is tinted as inactive and a tap starts the onboarding activity instead.
        if (AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().isProMode()) {
            premiumTitle.setVisibility(View.GONE);
            addButton.setTextColor(ThemeHelper.resolveThemeColor(getContext(), R.attr.mainActiveColor));
            addButton.setOnClickListener(view -> addVariable());
        } else {
            premiumTitle.setVisibility(View.VISIBLE);
            addButton.setTextColor(ContextCompat.getColor(getContext(), R.color.label_like_hint_inactive_text_color));
            addButton.setOnClickListener(view -> OnboardingActivity.start(((Activity) view.getContext()), 107));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the adapter's listeners so that row taps arriving after detach do nothing.
        adapter.release();
        super.onDetachedFromWindow();
    }

    public void setConfig(SshProperties config) {
        this.config = config;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Stores the JSON string on the config as given, then replaces the shown rows with its parsed
     * pairs. JSON that fails to parse is still stored, but it yields an empty list.
     */
    public void setVariables(String variables) {
        config.setEnvironmentVariables(variables);
        this.variables.clear();
        this.variables.addAll(parseVariables(variables));
        adapter.notifyDataSetChanged();
    }

    private void removeVariable(int position) {
        // Removes the row from the displayed list, then round-trips it through JSON so the config
        // is updated and the list is re-parsed, which can reorder the remaining rows.
        variables.remove(position);
        setVariables(toJson(this.variables));
    }

    private void editVariable(int position) {
        // Ignores a position past the end of the list, for example a tap on a row removed before
        // rebinding.
        if (position >= variables.size()) return;
        // The fragment receives the selected pair serialized by Gson.
        VariableEditFragment editFragment = VariableEditFragment.newInstance(gson.toJson(variables.get(position)));
        editFragment.setOnVariableSavedListener(variable -> {
            if (variable != null) {
                // On save the list is re-read from the config JSON rather than the displayed list.
                // The entry at the same position is replaced and the whole map is written back.
                List<Pair<String, String>> envVarsList = getEnvironmentVariablesList();
                envVarsList.set(position, variable);
                setVariables(toJson(envVarsList));
            }
        });
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, editFragment);
        // Adding the fragment to the back stack lets Back return from the editor to this screen.
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    private List<Pair<String, String>> getEnvironmentVariablesList() {
        return parseVariables(config.getEnvironmentVariables());
    }

    private void addVariable() {
        // The new pair is appended to the list parsed from the config. If its key already exists,
        // toJson keeps only this later value.
        VariableEditFragment editFragment = new VariableEditFragment();
        editFragment.setOnVariableSavedListener(variable -> {
            if (variable != null) {
                List<Pair<String, String>> envVarsList = getEnvironmentVariablesList();
                envVarsList.add(variable);
                setVariables(toJson(envVarsList));
            }
        });
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, editFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * Collapses the pairs into a key-to-value map, so duplicate keys keep the last value; for
     * example, [(A,1),(A,2)] serializes as {"A":"2"}.
     */
    private String toJson(List<Pair<String, String>> variables) {
        Map<String, String> variablesMap = new HashMap<>();
        for (Pair<String, String> pair : variables) {
            variablesMap.put(pair.first, pair.second);
        }
        return gson.toJson(variablesMap);
    }

    /**
     * Returns a new list built from a JSON object string. Null input makes Gson return null and
     * gives an empty list. Malformed JSON is logged to Crashlytics and also gives an empty list.
     * Row order follows HashMap iteration, not the order of the JSON text.
     */
    public static List<Pair<String, String>> parseVariables(String json) {
        List<Pair<String, String>> variables = new ArrayList<>();
        try {
            Type variablesType = new StringMapTypeToken().getType();
            Map<String, String> variablesMap = gson.fromJson(json, variablesType);
            if (variablesMap != null && variablesMap.size() > 0) {
                for (Map.Entry<String, String> entry : variablesMap.entrySet()) {
                    variables.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
        } catch (IllegalStateException | com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return variables;
    }

    /**
     * Adapter over the layout's shared list. It keeps no copy, so changes show only after the
     * owner calls notifyDataSetChanged.
     */
    private static class VariablesAdapter extends RecyclerView.Adapter<VariablesAdapter.VariableViewHolder> {

        private OnEditListener editListener;
        private OnRemoveListener removeListener;
        private List<Pair<String, String>> variables;

        VariablesAdapter(List<Pair<String, String>> variables, OnEditListener editListener, OnRemoveListener removeListener) {
            this.variables = variables;
            this.editListener = editListener;
            this.removeListener = removeListener;
            // Stable ids come from getItemId and let the item animator match rows across full data
            // refreshes.
            setHasStableIds(true);
        }

        /**
         * Called on detach. After this, row clicks are ignored because both handlers check for
         * null.
         */
        void release() {
            editListener = null;
            removeListener = null;
        }

        @Override
        public void onBindViewHolder(VariableViewHolder holder, int position) {
            Pair<String, String> variable = variables.get(position);
            // Rows read "key = value"; for example, key PATH with value /bin shows as "PATH =
            // /bin".
            holder.text.setText(String.format(Locale.getDefault(), "%s = %s", variable.first, variable.second));
            // Both handlers capture the position at bind time, and that position is what gets
            // reported to the owner.
            holder.text.setOnClickListener(v -> {
                if (editListener != null) {
                    editListener.onEdit(position);
                }
            });
            holder.closeButton.setOnClickListener(v -> {
                if (removeListener != null) {
                    removeListener.onRemove(position);
                }
            });
        }

        @Override
        public VariableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.variable_list_item, parent, false);
            return new VariableViewHolder(view);
        }

        @java.lang.Override
        public int getItemCount() {
            return variables.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the hash of key and value joined together; for example, ("PATH","/bin")
            // hashes "PATH/bin". Editing either part therefore gives the row a new id.
            Pair variable = variables.get(position);
            return (((String)variable.first) + (String)variable.second).hashCode();
        }

        interface OnEditListener {
            void onEdit(int position);
        }

        interface OnRemoveListener {
            void onRemove(int position);
        }

        static class VariableViewHolder extends RecyclerView.ViewHolder {

            TextView text;
            View closeButton;

            VariableViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.text1);
                closeButton = itemView.findViewById(R.id.close_button);
            }
        }
    }
}

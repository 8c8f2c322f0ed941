/*
 * Base fragment that builds its view from one of three container layouts (simple, scroll or list),
 * optionally fills it with a subclass content layout, and offers helpers for lists, empty and
 * loading states, arguments, saved state, permissions and child fragments. The view tree is
 * inflated once in onCreateView and reused on later calls. The host activity is captured only in
 * onActivityCreated, which then fires the create and shown hooks and registered listeners;
 * onDestroy fires the hidden and destroy hooks. Arguments and saved parameters are positional:
 * counters turn each add or save into keys ARG_n or param_n, and reads must follow the same order.
 * Permission results are held until onResume and then passed to onRequestPermissionsResultFixed.
 */
package ru.meltario;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.meltario.adapters.ConcatAdapter;
import ru.meltario.baseapp.R;

@SuppressWarnings("unused")
public abstract class BaseFragment extends Fragment {

    /**
     * Picks the container layout in onCreateView, so it only takes effect if set before the view
     * is first created.
     */
    public enum Type {
        Simple, Scroll, List
    }

    /**
     * Empty defaults let a listener override only what it needs; each callback runs after the
     * fragment's own matching hook.
     */
    public static class FragmentListener {
        public void onShown() {

        }

        public void onHidden() {

        }

        public void onCreate() {

        }

        public void onDestroy() {

        }
    }

    static {
        Log.ignore(BaseFragment.class);
    }

    /**
     * Views returned by Utils.autoInit for the content view, set in initViews.
     */
    private List<View> views;

    private Type fragmentType;
    private int contentLayout;
    private int containerLayout;

    /**
     * Positional argument counters: the first numbers keys written by addArgument, the second
     * numbers keys read by getNextArgument; both are reset in onActivityCreated.
     */
    private int nextArgumentIndexAdded;
    private int nextArgumentIndexGetted;

    /**
     * Saved-state counters: outParamIndex restarts on each onSaveInstanceState, inParamIndex
     * restarts in onActivityCreated.
     */
    private int outParamIndex;
    private int inParamIndex;

    /**
     * Null until onActivityCreated, so helpers that go through getHostActivity fail before then.
     */
    private BaseActivity hostActivity;

    private ViewGroup contentView;
    private View containerView;

    private View emptyView;
    private ViewGroup listHeader;
    private ViewGroup listFooter;
    private ListView listView;

    private View listShadowBottom;
    private View listShadowTop;
    /**
     * Read only while the list view is built, so setShowListShadows must come before onCreateView.
     */
    private boolean showListShadows;

    private ScrollView scrollView;

    private View progressView;

    private List<FragmentListener> fragmentListeners;

    private boolean clearTargetOnSaveState = false;

    /**
     * Defaults to the Scroll type and no content layout (-1), so only the container layout shows
     * unless setContentLayout is called first.
     */
    public BaseFragment() {
        contentLayout = containerLayout = -1;
        setFragmentType(Type.Scroll);
        showListShadows = false;

        nextArgumentIndexAdded = 0;
        nextArgumentIndexGetted = 0;

        outParamIndex = 0;
        inParamIndex = 0;

        fragmentListeners = new ArrayList<>();
    }

    /**
     * contentLayout is reset to -1 along with containerLayout, then overwritten with the argument
     * at the end.
     */
    public BaseFragment(int contentLayout) {
        this.contentLayout = containerLayout = -1;
        setFragmentType(Type.Scroll);
        showListShadows = false;

        nextArgumentIndexAdded = 0;
        nextArgumentIndexGetted = 0;

        outParamIndex = 0;
        inParamIndex = 0;

        fragmentListeners = new ArrayList<>();

        this.contentLayout = contentLayout;
    }

    public View getContainerView() {
        return containerView;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.log(getClass().getSimpleName() + " onCreateView");
        try {
            // An already built view is reused: it is detached from its old parent so it can be
            // attached again, and initViews is not run a second time.
            if (containerView != null) {
                ViewGroup parent = (ViewGroup) containerView.getParent();
                if (parent != null)
                    parent.removeView(containerView);
            } else {
                // Each container layout must provide fragment_content and ipv_progress, because
                // setLoading below dereferences both.
                if (fragmentType == Type.Simple)
                    containerLayout = R.layout.fragment_simple;
                else if (fragmentType == Type.List) {
                    containerLayout = R.layout.fragment_list;
                } else if (fragmentType == Type.Scroll)
                    containerLayout = R.layout.fragment_scroll;

                containerView = inflater.inflate(containerLayout, container, false);
                contentView = containerView.findViewById(R.id.fragment_content);
                progressView = containerView.findViewById(R.id.ipv_progress);

                // Replaces whatever the container layout placed inside fragment_content with the
                // subclass layout.
                if (contentLayout != -1) {
                    contentView.removeAllViews();

                    View view = inflater.inflate(contentLayout, contentView, false);
                    contentView.addView(view);
                }
                if (fragmentType != Type.Simple) {
                    if (fragmentType == Type.List) {
                        listView = contentView.findViewById(R.id.list);
                        emptyView = contentView.findViewById(R.id.empty);

                        listHeader = contentView.findViewById(R.id.list_header);
                        listFooter = contentView.findViewById(R.id.list_footer);

                        listShadowTop = contentView.findViewById(R.id.list_shadow_top);
                        listShadowBottom = contentView.findViewById(R.id.list_shadow_bottom);
                        // Shadows are only switched on here; when the flag is false their
                        // visibility stays as the layout defines it.
                        if (showListShadows) {
                            listShadowTop.setVisibility(View.VISIBLE);
                            listShadowBottom.setVisibility(View.VISIBLE);
                        }
                        // Exceptions from onListItemClick are logged through the host activity and
                        // reported with a generic error text instead of propagating.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view,
                                                    int position, long id) {
                                try {
                                    onListItemClick(position, adapterView.getItemAtPosition(position));
                                } catch (Exception e) {
                                    getHostActivity().logException(e);
                                    Utils.showText(getActivity(), R.string.error);
                                }
                            }
                        });
                    } else if (fragmentType == Type.Scroll)
                        scrollView = containerView.findViewById(R.id.scroll);
                }
                // Starts in the non-loading state: content visible, progress hidden.
                setLoading(false);
                initViews(contentView);
                Utils.setDefaultFont(contentView);
            }
            return containerView;
        } catch (RuntimeException e) {
            ((BaseActivity) getActivity()).logException(e);
            Utils.showText(getActivity(), R.string.error);
        }
        // The catch casts getActivity() directly because hostActivity is not assigned until
        // onActivityCreated; after a failure an empty TextView is returned so the fragment still
        // has a view.
        return new TextView(getActivity());
    }

    public boolean isPhone() {
        return getHostActivity().isPhone();
    }

    public boolean isTablet() {
        return getHostActivity().isTablet();
    }

    /**
     * Default forwards to the item-only overload and drops the position; the item comes from
     * getItemAtPosition.
     */
    public void onListItemClick(final int position, final Object item) throws Exception {
        onListItemClick(item);
    }

    public void onListItemClick(final Object item) {

    }

    /**
     * Runs once per newly built container view, after content inflation; getViews stays null if an
     * override skips this body.
     */
    protected void initViews(View container) {
        views = Utils.autoInit(getActivity(), this, container);
    }

    public List<View> getViews() {
        return views;
    }

    public BaseActivity getHostActivity() {
        return hostActivity;
    }

    /**
     * Creates the arguments bundle on first use; named keys share it with the positional ARG_n
     * keys.
     */
    public void addArgument(String name, Serializable value) {
        if (getArguments() == null)
            setArguments(new Bundle());
        getArguments().putSerializable(name, value);
    }

    /**
     * Saved state handed to onActivityCreated; null on a fresh start, which isRestoring reports.
     */
    private Bundle inState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = (BaseActivity) getActivity();

        Log.log(getClass().getSimpleName() + " onActivityCreated");

        inState = savedInstanceState;
        Log.d("In state: " + inState);

        // Resetting here makes getNextArgument and loadNextParam start again from index 0 on every
        // activity creation; arguments added afterwards would again begin at ARG_0.
        nextArgumentIndexAdded = 0;
        nextArgumentIndexGetted = 0;

        outParamIndex = 0;
        inParamIndex = 0;
        try {
            // Runs last so the create hooks can rely on hostActivity and inState; a
            // RuntimeException is logged instead of propagating.
            onFragmentCreateInternal();
        } catch (RuntimeException e) {
            getHostActivity().logException(e);
            Utils.showText(getActivity(), R.string.error);
        }
    }

    /**
     * When set, onSaveInstanceState clears the target fragment.
     */
    public void setClearTargetOnSaveState(boolean clearTargetOnSaveState) {
        this.clearTargetOnSaveState = clearTargetOnSaveState;
    }

    public void addFragmentListener(FragmentListener listener) {
        fragmentListeners.add(listener);
    }

    public void removeFragmentListener(FragmentListener listener) {
        fragmentListeners.remove(listener);
    }

    /**
     * Bundle being saved; null before the first save, so saveNextParam only works during
     * saveState.
     */
    private Bundle outState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.outState = outState;
        if (clearTargetOnSaveState)
            setTargetFragment(null, 0);
        // Restarts numbering so each save writes param_0, param_1, ... in the order saveState
        // calls saveNextParam.
        outParamIndex = 0;
        saveState();
        Log.d("Out state: " + outState);
    }

    @SuppressWarnings("unchecked")
    public void saveNextParam(Serializable param) {
        // Example: saving a title then a count writes param_0 = title and param_1 = count;
        // restoring must call loadNextParam twice in that order.
        outState.putSerializable("param_" + outParamIndex++, param);
    }

    /**
     * Copies into an ArrayList so any List implementation can be stored; the copy is shallow, and
     * null is saved as null to keep the indexes aligned.
     */
    @SuppressWarnings("unchecked")
    public <T> void saveNextParam(List<T> param) {
        if (param == null)
            saveNextParam((Serializable) null);
        else {
            ArrayList<T> list = new ArrayList<>();
            list.addAll(param);
            saveNextParam((Serializable) list);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T loadNextParam() {
        // Reads param_n in save order; inState is null on a fresh start, so check isRestoring
        // first. A wrong T fails with ClassCastException at the caller.
        return (T) inState.getSerializable("param_" + inParamIndex++);
    }

    public boolean isRestoring() {
        return inState != null;
    }

    /**
     * Hook called from onSaveInstanceState once outState is set and the counter reset; override it
     * to call saveNextParam.
     */
    public void saveState() {

    }

    /**
     * Stores a shallow ArrayList copy as the next ARG_n; null still consumes an index.
     */
    public <T> void addArgument(List<T> list) {
        if (list == null)
            addNextArgument((Serializable) null);
        else {
            ArrayList<T> data = new ArrayList<>();
            data.addAll(list);
            addNextArgument((Serializable) data);
        }
    }

    /**
     * The HashMap copy resolves to addArgument(Serializable), so it takes the next ARG_n.
     */
    public <T1, T2> void addNextArgument(Map<T1, T2> map) {
        if (map == null)
            addNextArgument((Serializable) null);
        else {
            HashMap<T1, T2> data = new HashMap<>();
            for (T1 k : map.keySet())
                data.put(k, map.get(k));
            addArgument(data);
        }
    }

    public <T> void addNextArgument(List<T> list) {
        addArgument(list);
    }

    /**
     * Each value takes the next index; List values go through the list overload and are copied.
     * Example: addArguments("a", list) stores ARG_0 = "a" and ARG_1 = the copy.
     */
    public void addArguments(Serializable... objects) {
        for (Serializable object : objects)
            if (object instanceof List)
                addNextArgument((List) object);
            else
                addNextArgument(object);
    }

    /**
     * First call writes ARG_0, the second ARG_1, and so on; null values also consume an index.
     */
    public void addArgument(Serializable value) {
        addArgument("ARG_" + nextArgumentIndexAdded, value);
        nextArgumentIndexAdded++;
    }

    public void addNextArgument(Serializable value) {
        addArgument(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getNextArgument() {
        // With no arguments bundle it returns null without advancing the counter.
        if (getArguments() == null)
            return null;
        // A missing key also yields null, but here the counter still advances.
        Object value = getArguments().getSerializable("ARG_" + nextArgumentIndexGetted);
        nextArgumentIndexGetted++;
        return (T) value;
    }

    /**
     * Searches only the content view, which is null before onCreateView.
     */
    public <T> T findView(int id) {
        return findView(contentView, id);
    }

    public <T> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public View inflateLayout(int layoutId, ViewGroup parent, boolean attachToRoot) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    /**
     * With attachToRoot true, LayoutInflater returns the parent rather than the inflated view.
     */
    public View inflateLayout(int layoutId, ViewGroup parent) {
        return inflateLayout(layoutId, parent, true);
    }

    /**
     * Inflated without a parent, so the root's layout params are not applied.
     */
    public View inflateLayout(int layoutId) {
        return inflateLayout(layoutId, null, false);
    }

    /**
     * Default false, meaning the back press is not handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void showFragment(int containerId, Fragment fragment,
                             boolean backStack) {

        // Hides the keyboard of the fragment being replaced before its view is removed.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(containerId);
        if (currentFragment != null)
            Utils.hideSoftKeyboard(currentFragment.getView());

        // Uses the child fragment manager, so containerId must lie inside this fragment's view;
        // without backStack the replaced fragment cannot be returned to.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        if (backStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showFragment(int containerId, Fragment fragment) {
        showFragment(containerId, fragment, false);
    }

    @SuppressWarnings("unchecked")
    public <E extends BaseFragment> E getParent() {
        // Null when the fragment is not nested; a parent of another type throws ClassCastException
        // at the caller.
        return (E) getParentFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every child fragment; super is not called.
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null)
            for (Fragment fr : list)
                fr.onActivityResult(requestCode, resultCode, data);
    }

    public void setFragmentType(Type type) {
        this.fragmentType = type;
    }

    /**
     * Both getters return the same field, which is null unless the type is List.
     */
    public ListView getList() {
        return listView;
    }

    public ListView getListView() {
        return listView;
    }

    public void notifyListViewDataSetChanged() {
        // Only BaseAdapter subclasses are notified; other adapters are left as they are.
        ListAdapter adapter = getList().getAdapter();
        if (adapter instanceof BaseAdapter)
            ((BaseAdapter) adapter).notifyDataSetChanged();
    }

    public TextView getEmpty() {
        // Null when the empty view is missing or is not a TextView.
        return (emptyView instanceof TextView ? (TextView) emptyView : null);
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    public void showEmpty() {
        showEmpty(null);
    }

    /**
     * Hides the list, and a null message clears the empty text; getList() must be non-null, so
     * only the List type works.
     */
    public void showEmpty(String message) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            if (emptyView instanceof TextView)
                ((TextView) emptyView).setText(message);
        }
        getList().setVisibility(View.GONE);
    }

    public void showList() {
        // The cast selects the single-adapter overload with null, which shows the list and keeps
        // its current adapter.
        showList((BaseAdapter) null);
    }

    public void showList(BaseAdapter... adapters) {
        // Several adapters go into one ConcatAdapter; a single BaseAdapter argument resolves to
        // the overload below instead.
        showList(new ConcatAdapter(adapters));
    }

    public void showList(BaseAdapter adapter) {
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        getList().setVisibility(View.VISIBLE);
        // Null leaves the existing adapter in place.
        if (adapter != null)
            getList().setAdapter(adapter);
    }

    /**
     * Exactly one of the progress view and the content view is visible at a time.
     */
    public void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Fragment hook first, then listeners in registration order.
     */
    public final void onFragmentShownInternal() {
        onFragmentShown();
        for (FragmentListener listener : fragmentListeners)
            listener.onShown();
    }

    public final void onFragmentHiddenInternal() {
        onFragmentHidden();
        for (FragmentListener listener : fragmentListeners)
            listener.onHidden();
    }

    /**
     * Order: create hook, listeners' onCreate, then the full shown sequence.
     */
    public final void onFragmentCreateInternal() {
        onFragmentCreate();
        // A copy, since the overlay's listener removes itself in onCreate.
        for (FragmentListener listener : new ArrayList<>(fragmentListeners))
            listener.onCreate();
        onFragmentShownInternal();
    }

    /**
     * The hidden sequence runs first, then the destroy hook, then listeners' onDestroy.
     */
    public final void onFragmentDestroyInternal() {
        onFragmentHiddenInternal();
        onFragmentDestroy();
        for (FragmentListener listener : fragmentListeners)
            listener.onDestroy();
    }

    protected void onFragmentShown() {
        Log.log(getClass().getSimpleName() + " onFragmentShown");
    }

    protected void onFragmentHidden() {
        Log.log(getClass().getSimpleName() + " onFragmentHidden");
    }

    protected void onFragmentCreate() {
        Log.log(getClass().getSimpleName() + " onFragmentCreate");
    }

    protected void onFragmentDestroy() {
        Log.log(getClass().getSimpleName() + " onFragmentDestroy");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.log(getClass().getSimpleName() + " onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.log(getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.log(getClass().getSimpleName() + " onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delivers the result stored by onRequestPermissionsResult once the fragment is resumed,
        // then clears it so it is delivered only once.
        if (permissionResultPermissions != null) {
            onRequestPermissionsResultFixed(permissionResultRequestCode, permissionResultPermissions, permissionResultGrantResults);
            permissionResultPermissions = null;
            permissionResultGrantResults = null;
            permissionResultRequestCode = -1;
        }
        Log.log(getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.log(getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.log(getClass().getSimpleName() + " onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.log(getClass().getSimpleName() + " onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.log(getClass().getSimpleName() + " onDestroy");

        onFragmentDestroyInternal();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.log(getClass().getSimpleName() + " onDetach");

    }

    public boolean checkRequired(EditText view) {
        return checkRequired(view, getActivity().getString(R.string.field_missing));
    }

    public boolean checkRequired(EditText view, int message) {
        return checkRequired(view, getActivity().getString(message));
    }

    /**
     * Whitespace-only input counts as empty; the error text is wrapped in a white font tag and
     * parsed as HTML.
     */
    public boolean checkRequired(EditText view, String message) {
        String value = view.getText().toString().trim();
        if (value.length() == 0) {
            view.setError(Utils.parseHtml("<font color='white'>" + message
                    + "</font>"));
            return false;
        }
        return true;
    }

    public String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Null, empty or blank text shows def instead.
     */
    public void setText(TextView textView, String text, String def) {
        if (text == null || text.trim().length() == 0)
            textView.setText(def);
        else
            textView.setText(text);
    }

    /**
     * Blank text shows the field_empty string; this needs hostActivity, so it only works after
     * onActivityCreated.
     */
    public void setText(TextView textView, String text) {
        setText(textView, text, getHostActivity().getString(R.string.field_empty));
    }

    /**
     * Chosen when the static type is EditText; blank text becomes an empty field rather than a
     * placeholder.
     */
    public void setText(EditText editText, String text) {
        setText(editText, text, "");
    }

    public ViewGroup getListHeader() {
        return listHeader;
    }

    public ViewGroup getListFooter() {
        return listFooter;
    }

    public void setShowListShadows(boolean showListShadows) {
        this.showListShadows = showListShadows;
    }

    public void setContentLayout(int layoutId) {
        this.contentLayout = layoutId;
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(getHostActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the first result counts; an empty array gives false.
     */
    public boolean isPermissionGranted(int grantResults[]) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermissionGranted(int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when the permission can be used now: below Android M, or already granted. Only
     * permissions[0] is checked. Otherwise it starts a request, through the host's dialog when
     * permissionInfo is given and a rationale should be shown, and returns false; the answer
     * arrives later in onRequestPermissionsResultFixed.
     */
    public boolean checkPermission(String permissionInfo, String permissions[], int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionGranted(permissions[0])) {
            if (permissionInfo != null && shouldShowRequestPermissionRationale(permissions[0]))
                getHostActivity().showPermissionDialog(this, permissionInfo, permissions, requestCode);
            else
                requestPermissions(permissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Pending permission result held from onRequestPermissionsResult until onResume; a non-null
     * permissions array marks it as pending.
     */
    private int permissionResultRequestCode;
    private String permissionResultPermissions[];
    private int permissionResultGrantResults[];

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only stored here; delivery waits for onResume.
        permissionResultRequestCode = requestCode;
        permissionResultPermissions = permissions;
        permissionResultGrantResults = grantResults;
    }

    /**
     * Override this rather than onRequestPermissionsResult to get results after resume; the
     * default forwards to Fragment's implementation.
     */
    public void onRequestPermissionsResultFixed(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public BaseFragment getCurrentFragment() {
        return this;
    }
}

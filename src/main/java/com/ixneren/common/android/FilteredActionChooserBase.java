/*
 * A list screen that shows resolved system activities and custom actions side by side, each row
 * drawn from a caller-supplied layout, and launches whichever one is tapped. onCreate binds an
 * adapter to the shared items list. The adapter renders each ActionItem according to its type, and
 * onListItemClick builds the launch Intent from that same item plus the linkUrl, text and subject
 * fields. config must hold the layout and view ids before any row is drawn, and the target class
 * before the specially routed activity is tapped.
 */
package com.ixneren.common.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FilteredActionChooserBase extends ListActivity {
  /**
   * A non-system entry: its label and drawable resource id are shown as they are, and its intent
   * is started unchanged when the row is clicked.
   */
  public static final class CustomAction {
    String label;
    int iconRes;
    Intent intent;
  }

  /**
   * layoutId is inflated for each row, and iconViewId and labelViewId must name an ImageView and a
   * TextView inside that layout. targetClass is the activity that receives the link for the one
   * specially routed system action.
   */
  public static final class ChooserConfig {
    public Class<?> targetClass;
    public int iconViewId;
    public int labelViewId;
    public int layoutId;
  }

  protected String linkUrl;
  protected String text;
  private String subject;
  
  private ActionAdapter adapter;
  
  private ChooserConfig config;
  
  /**
   * The adapter is built over this same list, so its contents are exactly the rows the list shows.
   */
  private List<ActionItem> items = new ArrayList<ActionItem>();

  /**
   * Tagged union: type says whether payload holds a ResolveInfo or a CustomAction. The typed
   * getters check the tag and throw IllegalArgumentException on a mismatch, instead of failing
   * later with a ClassCastException.
   */
  public static final class ActionItem {
    enum ActionType {
      SYSTEM_ACTION, CUSTOM_ACTION
    }
    private ActionType type;
    private Object payload;


    public final ActionType getType() {
      return type;
    }

    public final ResolveInfo getResolveInfo() {
      if (type != ActionType.SYSTEM_ACTION) {
        throw new IllegalArgumentException();
      }
      return (ResolveInfo) payload;
    }
    public final CustomAction getCustomAction() {
      if (type != ActionType.CUSTOM_ACTION) {
        throw new IllegalArgumentException();
      }
      return (CustomAction) payload;
    }
  }

  private final class ActionAdapter extends ArrayAdapter<ActionItem> {
    PackageManager packageManager;
    FilteredActionChooserBase host;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) host
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(host.config.layoutId, null);
      }

      ActionItem item = getItem(position);
      ImageView iconView = (ImageView) convertView
          .findViewById(host.config.iconViewId);
      TextView labelView = (TextView) convertView
          .findViewById(host.config.labelViewId);

      if (item.getType() == ActionItem.ActionType.SYSTEM_ACTION) {
        ResolveInfo ri = item.getResolveInfo();
        iconView.setImageDrawable(ri.loadIcon(packageManager));
        labelView.setText(ri.loadLabel(packageManager));
      } else {
        CustomAction ca = item.getCustomAction();
        iconView.setImageDrawable(host.getResources().getDrawable(ca.iconRes));
        labelView.setText(ca.label);
      }

      return convertView;
    }

    protected ActionAdapter() {
      // The layout resource is 0 because getView is overridden and never asks the adapter to
      // inflate its own layout.
      super(FilteredActionChooserBase.this, 0, items);
      host = FilteredActionChooserBase.this;
      packageManager = host.getPackageManager();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new ActionAdapter();
    setListAdapter(adapter);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    Intent intent;
    ActionItem item = adapter.getItem(position);

    if (item.getType() == ActionItem.ActionType.SYSTEM_ACTION) {
      ResolveInfo ri = item.getResolveInfo();

      // Facebook's share activity is routed to the configured target class
      if (ri.activityInfo.name.equals("com.facebook.katana.ShareLinkActivity")) {
        intent = new Intent(this, config.targetClass);
        intent.putExtra("s", linkUrl);
        intent.putExtra("m", text);
        intent.putExtra("n", subject);
      } else {
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Naming the package and class makes the send explicit, so only the activity the user
        // picked receives it and no second chooser appears.
        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
      }
    } else {
      intent = item.getCustomAction().intent;
    }

    setResult(RESULT_OK);
    startActivity(intent);
  }
}

/*
 * Backs an ExpandableListView with a list of programs held by reference, not copied. Each group
 * row is one ProgramOnDemand showing its name and speaker. Its children are the day strings stored
 * in that program's weekdays map under the program's own name. Group and child ids are just their
 * positions, and hasStableIds reports false. A child row shows the string resource that
 * Common.getStringIdentifier finds for the lowercased day.
 */
package org.dralelio.english.ondemand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import org.dralelio.english.utils.Common;

/**
 * A group for each program (name and speaker) and a child for each of its days, named from the
 * string resources.
 */
public class OnDemandListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<ProgramOnDemand> programs;

    public OnDemandListAdapter(Context context, List<ProgramOnDemand> programs) {
        this.context = context;
        this.programs = programs;
    }

    /**
     * Requires the program's weekdays map to have an entry keyed by getName(). The child count and
     * every child row read through this lookup.
     */
    private List<String> getDays(int groupPosition) {
        ProgramOnDemand program = programs.get(groupPosition);
        return program.getWeekdays().get(program.getName());
    }

    @Override
    public int getGroupCount() {
        return programs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getDays(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return programs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getDays(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A child id is only its position, so it is unique only within its group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its texts are reset below, so each field
        // shown must be set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        ProgramOnDemand program = programs.get(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(program.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(program.getSpeaker());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // The day is lowercased to find its resource. For example, "Monday" looks up "monday", and
        // the identifier found is passed to setText.
        String day = getDays(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(Common.getStringIdentifier(context, day.toLowerCase()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every day row is selectable, so the activity's child click listener receives the taps.
        return true;
    }
}

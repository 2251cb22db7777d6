/*
 * Feeds an expandable list of questions, each opening to its answers, all drawn in one text color.
 * Groups are the question strings in order, and each question string is also the key that finds
 * its answer list in the map. Every question must therefore have a map entry, or getChildrenCount
 * and getChild throw NullPointerException. Both row kinds inflate the same layout and fill its
 * single text view.
 */
package solravo.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import io.cordova.publifon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqsAdapter extends BaseExpandableListAdapter {

    ArrayList<String> questionsList;
    HashMap<String,ArrayList<String>> answersList;
    Context context;
    int textColor;

    public FaqsAdapter(ArrayList<String> _questionsList, HashMap<String, ArrayList<String>> _answersList, Context _context, int _textColor) {

        this.questionsList = _questionsList;
        this.answersList = _answersList;
        this.context = _context;
        this.textColor = _textColor;

    }

    @Override
    public int getGroupCount() {
        return this.questionsList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Uses the question text at group i as the map key and counts that question's answers.
        return this.answersList.get(this.questionsList.get(i)).size();
    }

    @Override
    public Object getGroup(int i) {
        return this.questionsList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return this.answersList.get(this.questionsList.get(i)).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Returns the group index i for every child of that group.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {

        String groupText = (String) getGroup(i);

        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row on every call; the passed recycled view is overwritten and never
        // reused.
        view = infalInflater.inflate(R.layout.item_faqs_groups, null);

        TextView textView = view.findViewById(R.id.faqs_text_group);
        textView.setText(groupText);
        textView.setTextColor(textColor);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        final String childText = (String) getChild(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Answers inflate the group layout and fill its faqs_text_group view, so both row kinds
        // share one layout.
        convertView = infalInflater.inflate(R.layout.item_faqs_groups, null);

        TextView txtListChild =convertView.findViewById(R.id.faqs_text_group);

        txtListChild.setText(childText);
        txtListChild.setTextColor(textColor);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Answer rows cannot be selected or clicked.
        return false;
    }
}

/*
 * Supplies the row of template choices to an adapter-backed list. Each row view is built by
 * ThumbnailAdapter.bindItemView from the template's image, name and colour, and the row at
 * selectedIndex gets the frame. The template list is held, not copied, so getCount and getView
 * always reflect its current contents.
 */
package com.cyroren.gallery.preview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyroren.gallery.preview.PhotoGalaryActivity;
import com.cyroren.gallery.preview.objects.Template;

import java.util.List;

/**
 * The template row: each template's picture over its name; the selected one is framed.
 */
public class TemplateAdapter extends BaseAdapter {
    private final PhotoGalaryActivity activity;
    private final List<Template> templates;
    /**
     * Starts at 0, so the first template is framed until the caller changes it.
     */
    private int selectedIndex = 0;

    public TemplateAdapter(PhotoGalaryActivity activity, List<Template> templates) {
        this.activity = activity;
        this.templates = templates;
    }

    /**
     * Only stores the index; rows already on screen keep their old frame until they are rebound,
     * for example after notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public Template getTemplate(int position) {
        return templates.get(position);
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are stable only while the list order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Template template = templates.get(position);
        return ThumbnailAdapter.bindItemView(activity, convertView, template.getImageRes(),
                template.getName(), template.getColorRes(), position == selectedIndex);
    }
}

/*
 * Holder caching a row's title view, image view and item id; the views have no setters, so only
 * same-package code can assign them.
 */
package com.welmevan.ubsService.component;

import android.widget.ImageView;
import android.widget.TextView;

public class RecordHolder {
    TextView txtTitle;
    ImageView imageItem;
    String id;

    @Override
    public String toString() {
        // txtTitle must be set before calling, because its text is read here.
        return "RecordHolder{" +
                "txtTitle=" + txtTitle.getText() +
                ", imageItem=" + imageItem +
                ", id=" + id +
                '}';
    }

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public ImageView getImageItem() {
        return imageItem;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

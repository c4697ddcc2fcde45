/*
 * Holds the single TextView of a plain text row, looked up once by id; it has no click handling.
 */
package app.files.info;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landario.recoverbin.R;

public class TextItemHolder extends RecyclerView.ViewHolder {
    public TextView textView;

    public TextItemHolder(View itemView) {
        super(itemView);
        this.textView = (TextView) itemView.findViewById(R.id.itemText);
    }
}

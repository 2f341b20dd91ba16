/*
 * Sets up the shared navigation bar inside a given root view: title text and visibility, and left
 * and right buttons whose icons are looked up by drawable name.
 */
package zalvito.jingshacf.cs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import zalvito.jingshacf.R;

public class myNavBar {

    public static void Navbar_init(View root, boolean show_title, String title, boolean show_left, String left_ico,
                                   boolean show_right, String right_ico) {
        TextView title_view = root.findViewById(R.id.NavBar_title_TextView);
        title_view.setText(title);
        // A hidden title stays INVISIBLE and keeps its space, while hidden buttons are GONE.
        title_view.setVisibility(show_title ? View.VISIBLE : View.INVISIBLE);
        Navbar_button(root.findViewById(R.id.NavBar_left_Button), show_left, left_ico);
        Navbar_button(root.findViewById(R.id.NavBar_right_Button), show_right, right_ico);
    }

    private static void Navbar_button(TextView button, boolean show, String ico) {
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            Context context = button.getContext();
            // Looked up by name at run time; an unknown name gives 0, which leaves the button
            // without an icon.
            int ico_id = context.getResources().getIdentifier(ico, "drawable", context.getPackageName());
            button.setCompoundDrawablesWithIntrinsicBounds(ico_id, 0, 0, 0);
        }
    }
}

/*
 * Shows one language's text of the chalisa, read as JSON from a bundled SQLite database, with two
 * buttons that step the lyrics size. onCreateView opens a fresh database helper, binds the views,
 * then calls loadChalisa with the language from the constructor or the restored arguments;
 * onDestroyView closes that helper's database. Both size listeners read pixels from the lyrics
 * view and set the size back in sp through pixelsToSp.
 */
package com.quavanix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavanix.hanumanchalisa.R;
import com.quavanix.objects.ChalisaInfo;
import com.quavanix.utils.SqlLiteDbHelper;

import java.io.IOException;
import java.lang.reflect.Type;

public class ChalisaFragment extends Fragment {
    /**
     * getTextSize reports pixels while setTextSize(float) takes sp, so this divides by the scaled
     * density; with 2.0, 42 px gives 21 sp, which renders as 42 px.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public TextView titleView;

    public TextView lyricsView;

    public ImageView plusButton;

    public ImageView minusButton;

    public SqlLiteDbHelper dbHelper;

    public String language;

    /**
     * Both sizes are pixels as read from getTextSize and hold the last click's values.
     */
    public float newTextSize = 0;

    public float oldTextSize = 0;

    /**
     * The system uses this constructor when it recreates the fragment, and restores the saved
     * arguments before onCreate reads them.
     */
    public ChalisaFragment() {
        super();

    }

    /**
     * Stores the language that loadChalisa uses as the lookup key when onCreateView runs. It is
     * kept in the arguments too, so a fragment that the system recreates reads it back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public ChalisaFragment(String language) {
        this.language = language;
        Bundle arguments = new Bundle();
        arguments.putString("language", language);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            language = getArguments().getString("language");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chalisa_fragment, container, false);
        // The helper has to exist before loadChalisa below, which reads through dbHelper.
        initDatabase();
        titleView = view.findViewById(R.id.tvTitle);
        lyricsView = view.findViewById(R.id.tvChalisa);
        plusButton = view.findViewById(R.id.ivPlus);
        minusButton = view.findViewById(R.id.ivMinus);

        plusButton.setOnClickListener(plusListener);
        minusButton.setOnClickListener(minusListener);

        loadChalisa(language);

        return view;
    }

    public final void loadChalisa(String language) {
        // The table comes from the chalisa string resource and the language string is the lookup
        // key; the stored value is JSON for a ChalisaInfo.
        String dbValue = dbHelper.getAllValueFromTable(getActivity().getResources().getString(R.string.chalisa), language);
        Type type = new TypeToken<ChalisaInfo>() {
        }.getType();
        ChalisaInfo chalisaInfo = new Gson().fromJson(dbValue, type);
        // Title and lyrics are set only when lyrics were parsed; otherwise the layout's own text
        // stays.
        if (chalisaInfo.Lyrics != null) {
            lyricsView.setText(chalisaInfo.Lyrics);
            titleView.setText(chalisaInfo.Title);
        }
    }

    public View.OnClickListener plusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The limit is in pixels and each click adds 2 px; from 62 px a click gives 64, after
            // which clicks do nothing.
            if (lyricsView.getTextSize() < 64) {
                oldTextSize = lyricsView.getTextSize();
                newTextSize = oldTextSize + 2;
                lyricsView.setTextSize(newTextSize);
                // The pixel size is converted to sp for this setter, and this call sets the size
                // that stays.
                lyricsView.setTextSize(pixelsToSp(getActivity(), newTextSize));
            }
        }
    };

    public View.OnClickListener minusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each click takes 2 px while the size is above 22; from 23 px a click gives 21 and
            // further clicks stop.
            if (lyricsView.getTextSize() > 22) {
                oldTextSize = lyricsView.getTextSize();
                newTextSize = oldTextSize - 2;
                lyricsView.setTextSize(newTextSize);
                lyricsView.setTextSize(pixelsToSp(getActivity(), newTextSize));
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView opens a new helper each time, so its database is closed with the view.
        dbHelper.database.close();
    }

    /**
     * Copies the asset database, then opens it; an IOException from either step is printed and
     * swallowed, so onCreateView still goes on to loadChalisa.
     */
    public final void initDatabase() {
        dbHelper = new SqlLiteDbHelper(getActivity());
        try {
            dbHelper.CopyDataBaseFromAsset();
            dbHelper.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

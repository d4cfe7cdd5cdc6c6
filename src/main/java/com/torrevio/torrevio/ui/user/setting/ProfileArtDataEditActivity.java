/*
 * Lets the signed-in user edit their artist profile (genres, instruments, solo or group activity,
 * and gender) and uploads the result. onCreate fills the static flag tables genreChecked and
 * instrumentChecked from AuthUserData.userData. It then builds one removable tag per genre and per
 * instrument and hides the tags whose flags are off. Each tag's click listener clears its own
 * flag, and the callbacks of the genre and instrument dialogs redraw every tag's visibility from
 * the flags. On save the flags are turned back into id lists and sent through saveArtistProfile,
 * whose response replaces the cached user data and ends the screen.
 */
package com.torrevio.torrevio.ui.user.setting;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.ui.BaseActivity;
import com.torrevio.torrevio.ui.widget.FlowLayout;
import com.torrevio.torrevio.util.SingleToast;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileArtDataEditActivity extends BaseActivity implements Serializable {

    private GenreDialog genreDialog;

    private InstrumentDialog instrumentDialog;

    private ViewGroup instrumentContainer;

    private ViewGroup genreContainer;

    private TextView titleView;

    private TextView saveView;

    private CheckBox maleBox;

    private CheckBox femaleBox ;

    private CheckBox mixedBox ;

    private CheckBox soloBox ;

    private CheckBox groupBox ;

    private TextView spanView;

    /**
     * Static, so the flags are shared with other code and outlive this instance. Each entry lines
     * up with Const.SELECT_GENRE_STRING and genreCodes at the same index.
     */
    static boolean[] genreChecked = new boolean[Const.SELECT_GENRE_STRING.length];
    /**
     * One list of Boolean flags per instrument group, in the order of instrumentGroups. Read end
     * to end, flag p (counting from 0) belongs to the instrument whose id is p+1. Like
     * genreChecked it is static, but onCreate rebuilds it each time.
     */
    static ArrayList<java.util.List> instrumentChecked;


    private LinearLayout genreRow;

    private LinearLayout instrumentRow;

    private Intent intent;

    private String activityType;

    private String genderType;

    /**
     * Set while an upload is in flight so further taps on save return at once. It is cleared by
     * the request's failure callbacks or when building the params throws.
     */
    private boolean saving = false;

    /**
     * Rebuilt from genreChecked on every save, so the ids of an earlier tap never mix in.
     */
    JSONArray genreIds = new JSONArray();

    JSONArray instrumentIds = new JSONArray();

    /**
     * Filled in onCreate by loadInstrumentGroups. It is the single source for the instrument
     * flags, the instrument tags and the instrument dialog, so all three share one order.
     */
    JSONArray instrumentGroups = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing 0 for both animations makes the screen appear without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_profile_art_data_edit);

        final Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

//        One unchecked flag per instrument of each instrument group
        try {
            // Reset on every creation so flags from an earlier screen do not carry over. If a JSON
            // lookup throws, the list keeps only the groups built before the failure.
            instrumentChecked =  new ArrayList<>();
            instrumentGroups = loadInstrumentGroups();
            for(int i = 0; i < instrumentGroups.length(); i++){
                java.util.List<Boolean> groupChecked= new ArrayList<>();
                for(int j = 0; j<instrumentGroups.getJSONObject(i).getJSONArray("inst").length();++j){
                    groupChecked.add(false);
                }
                instrumentChecked.add(groupChecked);
            }


        }catch (JSONException e) {

        }

        activityType = AuthUserData.userData.activityType;
        genderType = AuthUserData.userData.gender;




//        ここでデータ取ってそれにあるのをTRUEにする
        for (int i = 0; i < Const.SELECT_GENRE_ID.length; i++) {
            // Index 0 is never preselected, whatever the user's saved genres contain.
            if(i==0){
                genreChecked[i] = false;
                continue;
            }
            else {
                genreChecked[i] = false;
                for (int b = 0; b < AuthUserData.userData.genres.size(); b++) {
                    try {
                        // A genre is checked when any saved genre equals the id at the same index
                        // in SELECT_GENRE_ID; the break stops at the first match.
                        if (Const.SELECT_GENRE_ID[i] == AuthUserData.userData.genres.get(b)) {
                            genreChecked[i] = true;
                            break;
                        } else {
                            genreChecked[i] = false;
                        }
                    }catch (Exception e){ }
                    System.out.println(genreChecked[i] + " ... FATAL");
                }
            }
        }
//      上のようにしてinstrument、確定して表示する
        instrumentContainer = (ViewGroup) findViewById(R.id.flow_container);
        try {
//            インデックスを動かすように
            int num=1;
            // num is the 1-based position across all groups in order. With groups of 3 and 2
            // instruments, the first instrument of the second group has num 4 and is checked when
            // userData.instruments contains 4.
            for(int f=0; f<instrumentChecked.size();++f) {
                for(int i=0; i<instrumentChecked.get(f).size();++i) {
                    for (int j = 0; j < AuthUserData.userData.instruments.size(); ++j) {
                        if (num==AuthUserData.userData.instruments.get(j)) {
                            instrumentChecked.get(f).set(i,true);

                            break;
                        }
                    }
                    ++num;
                }
            }
        } catch (Exception e) { }

        try {
            // Counts only the tags actually added, so each tag's child index in
            // instrumentContainer equals the tagIndex it was built with.
            int tagIndex = 0;
            for(int i=0;i<instrumentGroups.length();++i){
//                    ここにはもう入っているからConstなどではなく、取り出す
                for(int j =0; j<instrumentGroups.getJSONObject(i).getJSONArray("inst").length();++j) {
                    String instrument = instrumentGroups.getJSONObject(i).getJSONArray("inst").getJSONObject(j).getString("name");
                    if (!instrument.isEmpty()) {
                        View allTagView = buildInstrumentTag(instrument, tagIndex);
                        // The tag is inflated without a parent, so its root layout params are
                        // dropped and wrap-content params are supplied here instead.
                        instrumentContainer.addView(allTagView, tagIndex, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ++tagIndex;
                    }

                }

            }
        } catch (Exception e) { }

        genreContainer = (ViewGroup) findViewById(R.id.flow_container_up);
        for (int i = 0; i < Const.SELECT_GENRE_STRING.length; i++) {
            String genre = Const.SELECT_GENRE_STRING[i];
            if (!genre.isEmpty()) {
                View allTagView = buildGenreTag(genre, i);
                // Genre tags are added at index i, so child i, genreChecked[i] and
                // SELECT_GENRE_ID[i] all refer to the same genre.
                genreContainer.addView(allTagView, i, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        titleView = (TextView) findViewById(R.id.mypage_toolbar_title);
        titleView.setText(R.string.ARTIST_INFO);

        saveView = (TextView) findViewById(R.id.mypage_toolbar_save);

       genreRow = (LinearLayout) findViewById(R.id.profile_setting_genre);
       genreRow.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // A new dialog is created on every tap rather than reusing the previous one.
               genreDialog =
                       GenreDialog.newInstance("Genre");

               // When the dialog reports a change, every genre tag is shown or hidden from
               // genreChecked, with flag i applied to child i.
               genreDialog.setListener(new GenreChangeListener() {
                   @Override
                   public void onChanged() {
//                       ここでチェックボックスに合わせて変えて欲しい
                       for(int i =0; i< genreChecked.length; ++i){
                           if(genreChecked[i]) genreContainer.getChildAt(i).setVisibility(View.VISIBLE);
                           else genreContainer.getChildAt(i).setVisibility(View.GONE);
                       }
                   }
               });
               // With setCancelable(false), neither the back button nor a touch outside the dialog
               // dismisses it.
               genreDialog.setCancelable(false);
               genreDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
               genreDialog.show(getFragmentManager(), "dialog");


           }
       });

        instrumentRow = (LinearLayout) findViewById(R.id.profile_setting_artist_inst);

       instrumentRow.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               try {
                   instrumentDialog =
                           InstrumentDialog.newInstance("Instruments",instrumentGroups);
                   instrumentDialog.setListener(new InstrumentChangeListener() {
                       @Override
                       public void onChanged() {

                          try {
//                           Show only the tags of checked instruments
                              int tagIndex = 0;
                              // Walks the groups in the same flat order used to add the tags.
                              // tagIndex therefore tracks the child index of each instrument's tag.
                              for(int i =0; i< instrumentChecked.size(); ++i) {
                                  for (int j = 0; j < instrumentChecked.get(i).size(); ++j) {
                                      boolean checked;
                                      checked=(Boolean) instrumentChecked.get(i).get(j);
                                      if (checked)
                                          instrumentContainer.getChildAt(tagIndex).setVisibility(View.VISIBLE);
                                      else
                                          instrumentContainer.getChildAt(tagIndex).setVisibility(View.GONE);
                                      ++tagIndex;
                                  }
                              }
                          }  catch (Exception e) { }
                       }
                   });
                   instrumentDialog.setCancelable(false);
                   instrumentDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                   instrumentDialog.show(getFragmentManager(), "dialog_ins");

               }catch (Exception e){}
           }


       });


        spanView = (TextView) findViewById(R.id.span);
        Spannable ss = new SpannableString("I love you");
        ss.setSpan(new ForegroundColorSpan(Color.RED), 2,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);




        intent = getIntent();
        soloBox = (CheckBox) findViewById(R.id.cb_solo);
        groupBox = (CheckBox) findViewById(R.id.cb_grp);
        // Solo and group exclude each other. Checking one clears the other, but unchecking leaves
        // both off, and save then sends activity_type 3.
        soloBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(soloBox.isChecked()){
                    groupBox.setChecked(false);
                }
            }
        });
        groupBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(groupBox.isChecked()){
                    soloBox.setChecked(false);
                }
            }
        });

        // A saved activity type of "1" preselects solo, "2" preselects group, and anything else
        // leaves both unchecked.
        if(activityType.equals("1")){
            soloBox.setChecked(true);
        }else if(activityType.equals("2")){
            groupBox.setChecked(true);
        }else{
            soloBox.setChecked(false);
            groupBox.setChecked(false);
        }

        maleBox = (CheckBox) findViewById(R.id.cb_male);
        femaleBox = (CheckBox) findViewById(R.id.cb_female);
        mixedBox = (CheckBox) findViewById(R.id.cb_mixed);

        // The three gender boxes work like radio buttons when checked, but all three may be left
        // unchecked.
        maleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(maleBox.isChecked()){
                    femaleBox .setChecked(false);
                    mixedBox .setChecked(false);
                }
            }
        });

        femaleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(femaleBox.isChecked()){
                    maleBox .setChecked(false);
                    mixedBox .setChecked(false);
                }
            }
        });

        mixedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mixedBox.isChecked()){
                    maleBox .setChecked(false);
                    femaleBox.setChecked(false);
                }
            }
        });


        // Codes "1", "2" and "3" map to male, female and mixed; any other value leaves all three
        // unchecked, which save sends as gender 4.
        if(genderType.equals("1")){
           maleBox.setChecked(true);
        }else if(genderType.equals("2")){
            femaleBox.setChecked(true);
        }else if(genderType.equals("3")){
            mixedBox.setChecked(true);
        }else{
            maleBox.setChecked(false);
            femaleBox.setChecked(false);
            mixedBox.setChecked(false);
        }

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saving) {
                    return;
                }
                // Set before the params are built, so a second tap during the build or the upload
                // is ignored.
                saving = true;
                try {
                    JSONObject params = new JSONObject();
                    genreIds = new JSONArray();
                    instrumentIds = new JSONArray();


//                    ここで上のジャンルにあるtrueの数のみをとる
                    for(int i=0;i<genreChecked.length;++i){
                        if(genreChecked[i]){
                            genreIds.put(Const.SELECT_GENRE_ID[i]);
                        }
                    }
                    // Ids are the 1-based flat positions again. With groups of 3 and 2, checks at
                    // group 0 item 1 and group 1 item 0 give ids 2 and 4.
                    int instrumentId = 1;
                    for(int i=0; i<instrumentChecked.size();++i) {
                        for (int j = 0; j < instrumentChecked.get(i).size(); ++j) {
                            if((Boolean) instrumentChecked.get(i).get(j)){
                                instrumentIds.put(instrumentId);
                            }
                            ++instrumentId;

                        }
                    }

                    // Solo sends 1, group sends 2, and neither sends 3.
                    if(soloBox.isChecked()){
                        params.put("activity_type",1);
                    } else if(groupBox.isChecked()){
                        params.put("activity_type",2);
                    }else{
                        params.put("activity_type",3);
                    }

                    // Male sends 1, female 2, mixed 3, and no box checked sends 4.
                    if ( maleBox.isChecked()){
                        params.put("gender",1);
                    } else if(femaleBox.isChecked()){
                        params.put("gender",2);
                    }else if(mixedBox.isChecked()){
                        params.put("gender",3);
                    }else{
                        params.put("gender",4);
                    }

                    params.put("genre",genreIds);

                    params.put("instrument",instrumentIds);
                    // Only params carries data; saveArtistProfile does not read its first four
                    // arguments.
                    saveArtistProfile(null, null, null, null, params);

                     System.out.println(params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // the request's callbacks clear the flag once it has answered
                    saving = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
         FlowLayout.setFlag(0);
    }

    /**
     * Builds one JSON object per instrument class, for keys 1 through INSTRUMENT_CLASS.size().
     * Each object has "class" and an "inst" array of {"id", "name"} objects taken from
     * INSTRUMENT_NAME under the same key, with the id stored as a string. Any exception is
     * printed, and the groups built so far are returned because the finally block returns.
     */
    public JSONArray loadInstrumentGroups() {
        JSONArray instrumentGroups = new JSONArray();
        try {
            for (int i = 1; i <= Const.INSTRUMENT_CLASS.size(); i++) {
                JSONObject instrumentClass = new JSONObject();
                instrumentClass.put("class", Const.INSTRUMENT_CLASS.get(i));
                System.out.println(Const.INSTRUMENT_CLASS.get(i) + " : FATAL");

                JSONArray instruments = new JSONArray();
                int j = 1;
                // Instruments follow the key set's iteration order, and the flags, tags and saved
                // ids all use that same order.
                for (int k : Const.INSTRUMENT_NAME.get(i).keySet()) {
                    j=k;
                    JSONObject instrument = new JSONObject();
                    instrument.put("id", j+"");
                    instrument.put("name", Const.INSTRUMENT_NAME.get(i).get(j));
                    instruments.put(instrument);
                }
                instrumentClass.put("inst", instruments);
                instrumentGroups.put(instrumentClass);


            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            return instrumentGroups;
        }

    }

    /**
     * Uploads artistInfo under the current user id; the other four parameters are not read. On
     * success the response replaces AuthUserData.userData, and the screen finishes with RESULT_OK
     * and the response's "idname" in the "url" extra.
     */
    public void saveArtistProfile(String imgB64, String bgFilename, String bgImgB64, String description, JSONObject artistInfo) {
        saving = true;
        Network.uploadUserArtist(AuthUserData.userData.userID, artistInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AuthUserData.userData = new UserData(response);

                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent.putExtra("url",response.get("idname").toString()));
                    finish();
                } catch (JSONException e) {
                    e.getStackTrace();
                    // A response that cannot be parsed clears saving, so the user can retry, and
                    // shows the update-failed toast.
                    saving = false;
                    SingleToast.show(ProfileArtDataEditActivity.this, getString(R.string.PROFILE_UPDATE_FAILED), Toast.LENGTH_SHORT);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only clears saving, with no message, so save can be tapped
                // again.
                saving = false;
            }
        });
    }

    /**
     * Builds the removable tag for the instrument at flat position index. It starts visible only
     * when the user's saved instruments contain index+1, and a failed lookup leaves it hidden.
     */
    private View buildInstrumentTag(final String tag, final int index) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View tagLayout = inflater.inflate(R.layout.flowlayout_child_view, null);
        LinearLayout linearLayout = (LinearLayout)tagLayout.findViewById(R.id.linearView);
        linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_border));

        TextView tagTextView = (TextView) tagLayout.findViewById(R.id.favorite_txt);
        tagTextView.setText(tag);

        ImageView tagImage = (ImageView) tagLayout.findViewById(R.id.favorite_new_img);
        tagImage.setImageDrawable(getResources().getDrawable(R.drawable.close_button));
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap hides this tag, then walks the flags in flat order to clear the one at
                // position index. The return stops after that single flag.
                instrumentContainer.getChildAt(index).setVisibility(View.GONE);
                int j=0;
//                Uncheck the instrument at this flat position
                for(int p=0;p<instrumentChecked.size();++p){
                    for(int q=0;q<instrumentChecked.get(p).size();++q){
                        if(index==j){
                            instrumentChecked.get(p).set(q,false);
                            return;
                        }
                        ++j;

                    }
                }

            }
        });

        tagLayout.setVisibility(View.GONE);
        try {
//            Instrument ids are the 1-based flat positions
            for(int i =0 ; i <AuthUserData.userData.instruments.size();++i){
                // Matches the 1-based id index+1; for example, the tag at index 3 shows when id 4
                // is saved.
                if(AuthUserData.userData.instruments.get(i) == index+1){
                    tagLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }catch (Exception ignored) {

        }

        return tagLayout;
    }


    /**
     * Builds the removable tag for the genre at index, where index is shared with genreChecked and
     * SELECT_GENRE_ID.
     */
    private View buildGenreTag(final String tag, final int index) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View tagLayout = inflater.inflate(R.layout.flowlayout_child_view, null);
        LinearLayout linearLayout = (LinearLayout)tagLayout.findViewById(R.id.linearView);
        linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_border));

        TextView tagTextView = (TextView) tagLayout.findViewById(R.id.favorite_txt);
        tagTextView.setText(tag);

        ImageView tagImage = (ImageView) tagLayout.findViewById(R.id.favorite_new_img);
        tagImage.setImageDrawable(getResources().getDrawable(R.drawable.close_button));
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genreContainer.getChildAt(index).setVisibility(View.GONE);
                // Flips the flag instead of setting it false, so the outcome depends on the flag's
                // value before the tap.
                genreChecked[index]=!genreChecked[index];

            }
        });

        // The tag stays hidden unless userData.genres holds the id at the same index; a failed
        // lookup also leaves it hidden.
        tagLayout.setVisibility(View.GONE);
        try {
//            Show the tag only if the user already has this genre
            for(int i =0 ; i <AuthUserData.userData.genres.size();++i){
                if(AuthUserData.userData.genres.get(i) == Const.SELECT_GENRE_ID[index]){
                    tagLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }catch (Exception ignored) {

        }

        return tagLayout;
    }

}

/*
 * Ticks the current sex and saves the tapped one. It copies the profile of the user from the "id"
 * extra, sets the new sex and sends it through PersonEditActivity.save, which closes the screen on
 * success.
 */
package com.lorretec.eweixin.portalUI.setting;

import android.view.View;

import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

import KK.EUserSex;

/**
 * Sets my sex (extras "sex": the current EUserSex ordinal, "id": my user id): a tap on male or
 * female writes the profile to the server and closes the screen.
 */
public class SetSexActvity extends TitleManageActivity {
    private int userId;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.set_sex_activity);
        setTitleName(getString(R.string.profile_sex));
        // The id picks whose profile is copied on save; without the extra it is 0.
        userId = getIntent().getIntExtra("id", 0);
        // Without the extra the sex is UnKnown, so neither tick shows.
        int sex = getIntent().getIntExtra("sex", EUserSex.UnKnown.ordinal());
        findViewById(R.id.sex_male_tick).setVisibility(sex == EUserSex.Male.ordinal() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.sex_female_tick).setVisibility(sex == EUserSex.Female.ordinal() ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.sex_male_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the line already ticked still sends the profile.
                save(EUserSex.Male);
            }
        });
        findViewById(R.id.sex_female_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(EUserSex.Female);
            }
        });
    }

    private void save(EUserSex sex) {
        // The profile is read at tap time, not at create time, so the copy has the directory's
        // latest values.
        final PersonInfo info = PersonEditActivity.copy(ContactModule.getInstance().getPerson(userId));
        info.sex = sex;
        PersonEditActivity.save(this, info);
    }
}

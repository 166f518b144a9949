/*
 * Saves one friend record through the DAO and reads it back by user id and by org code plus user
 * id. It checks that expert and friend type each come back in their own field.
 */
package com.elviro.annetconsultation.database;

import static org.junit.Assert.assertEquals;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsBaseInfoDaoTest {
    @Test
    public void readsBackExpertAndFriendTypeSeparately() {
        FriendsBaseInfoDao dao = new FriendsBaseInfoDao(RuntimeEnvironment.getApplication());
        FriendsBaseInfoBean bean = new FriendsBaseInfoBean();
        bean.setUserId("u1");
        bean.setOrgCode("H001");
        // Expert and friend type get different values, "1" and "0", so a read that swapped the two
        // fields would fail both lookups.
        bean.setExpert("1");
        bean.setFriendType("0");
        dao.saveFriendsBaseInfo(bean);

        FriendsBaseInfoBean byId = dao.getUserBaseInfoByUserId("u1");
        assertEquals("1", byId.getExpert());
        assertEquals("0", byId.getFriendType());
        FriendsBaseInfoBean byOrg = dao.getUserBaseInfoByOrgCodeAndUserId("H001", "u1");
        assertEquals("1", byOrg.getExpert());
        assertEquals("0", byOrg.getFriendType());
    }
}

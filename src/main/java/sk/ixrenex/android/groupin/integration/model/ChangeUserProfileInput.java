/*
 * A plain bean for the nickname, the about text and the age of a profile change, with a
 * no-argument constructor and accessor pairs.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a change of the member's own profile.
 */
public class ChangeUserProfileInput {

    private String about;
    private String nickname;
    /**
     * age is a primitive, so unless it is set it holds 0, never null.
     */
    private int age;

    public ChangeUserProfileInput() {
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}

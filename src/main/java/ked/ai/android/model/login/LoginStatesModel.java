/*
 * Maps a JSON object keyed by Malaysian state and federal territory names onto one String field
 * per key, relying on Gson's field-name matching. Three keys contain spaces or dots that a Java
 * identifier cannot hold, so those fields carry @SerializedName with the exact key text. Every
 * field has a getter and a setter, and toString lists all fifteen values.
 */
package ked.ai.android.model.login;

import com.google.gson.annotations.SerializedName;

public class LoginStatesModel {

    /**
     * Without an annotation Gson matches a key by the exact field name, so these capitalised names
     * must stay as they are: renaming Johor to johor would stop the "Johor" key from filling it.
     */
    String Johor;
    String Kedah;
    String Kelantan;
    String Malacca;

    /**
     * The JSON key holds a space, so the annotation binds "Negeri Sembilan" to this field and Gson
     * uses that text instead of the field's own name.
     */
    @SerializedName("Negeri Sembilan")
    String NegeriSembilan;
    String Pahang;
    String Penang;
    String Perak;
    String Perlis;
    String Sabah;
    String Sarawak;
    String Selangor;
    String Terengganu;

    /**
     * The dot and spaces in these keys rule out a matching identifier; the annotation text must
     * match the key exactly or the field stays null.
     */
    @SerializedName("W.P. Labuan")
    String WPLabuan;

    @SerializedName("W.P. Kuala Lumpur")
    String WPKualaLumpur;

    public String getJohor() {
        return Johor;
    }

    /**
     * The parameter differs from the field only in case, so a bare assignment reaches the field
     * here without a this. qualifier.
     */
    public void setJohor(String johor) {
        Johor = johor;
    }

    public String getKedah() {
        return Kedah;
    }

    public void setKedah(String kedah) {
        Kedah = kedah;
    }

    public String getKelantan() {
        return Kelantan;
    }

    public void setKelantan(String kelantan) {
        Kelantan = kelantan;
    }

    public String getMalacca() {
        return Malacca;
    }

    public void setMalacca(String malacca) {
        Malacca = malacca;
    }

    public String getNegeriSembilan() {
        return NegeriSembilan;
    }

    public void setNegeriSembilan(String negeriSembilan) {
        NegeriSembilan = negeriSembilan;
    }

    public String getPahang() {
        return Pahang;
    }

    public void setPahang(String pahang) {
        Pahang = pahang;
    }

    public String getPenang() {
        return Penang;
    }

    public void setPenang(String penang) {
        Penang = penang;
    }

    public String getPerak() {
        return Perak;
    }

    public void setPerak(String perak) {
        Perak = perak;
    }

    public String getPerlis() {
        return Perlis;
    }

    public void setPerlis(String perlis) {
        Perlis = perlis;
    }

    public String getSelangor() {
        return Selangor;
    }

    public void setSelangor(String selangor) {
        Selangor = selangor;
    }

    public String getSabah() {
        return Sabah;
    }

    public void setSabah(String sabah) {
        Sabah = sabah;
    }

    public String getSarawak() {
        return Sarawak;
    }

    public void setSarawak(String sarawak) {
        Sarawak = sarawak;
    }

    public String getTerengganu() {
        return Terengganu;
    }

    public void setTerengganu(String terengganu) {
        Terengganu = terengganu;
    }

    public String getWPLabuan() {
        return WPLabuan;
    }

    public void setWPLabuan(String WPLabuan) {
        // Here the parameter has the same name as the field, so this. is required; without it the
        // parameter would be assigned to itself and the field left unchanged.
        this.WPLabuan = WPLabuan;
    }

    public String getWPKualaLumpur() {
        return WPKualaLumpur;
    }

    public void setWPKualaLumpur(String WPKualaLumpur) {
        this.WPKualaLumpur = WPKualaLumpur;
    }

    @Override
    public String toString() {
        // The fields appear in a fixed hand-written order, with Selangor before Sabah, so adding a
        // state means editing this string as well as the field list.
        return "LoginStatesModel{" +
                "Johor='" + Johor + '\'' +
                ", Kedah='" + Kedah + '\'' +
                ", Kelantan='" + Kelantan + '\'' +
                ", Malacca='" + Malacca + '\'' +
                ", NegeriSembilan='" + NegeriSembilan + '\'' +
                ", Pahang='" + Pahang + '\'' +
                ", Penang='" + Penang + '\'' +
                ", Perak='" + Perak + '\'' +
                ", Perlis='" + Perlis + '\'' +
                ", Selangor='" + Selangor + '\'' +
                ", Sabah='" + Sabah + '\'' +
                ", Sarawak='" + Sarawak + '\'' +
                ", Terengganu='" + Terengganu + '\'' +
                ", WPLabuan='" + WPLabuan + '\'' +
                ", WPKualaLumpur='" + WPKualaLumpur + '\'' +
                '}';
    }
}

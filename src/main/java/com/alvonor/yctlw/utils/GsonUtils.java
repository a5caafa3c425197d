/*
 * Converts music, sentence, cut, delete-audio and question objects and lists to and from JSON with
 * Gson. It also offers generic helpers for any class, a List of any class and a RequestResult
 * wrapper. Each call builds a fresh Gson, so the methods share no state. Every reader except
 * getResult returns null for null or empty input instead of handing it to Gson. Generic element
 * types survive erasure because the target Type is built at runtime, through TypeToken or
 * ParameterizedTypeImpl.
 */
package com.alvonor.yctlw.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.dao.MusicBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class GsonUtils {

    /**
     * A null list is not checked, so Gson writes the text null here, whereas objectToString
     * returns an empty string for null.
     */
    public static String getGsonMusicBeansString(ArrayList<MusicBean> mMusicBeans) {
        Gson gson = new Gson();
        return  gson.toJson(mMusicBeans);
    }

    public static ArrayList<MusicBean> getGsonMusicBeans(String string) {
        if(TextUtils.isEmpty(string))return null;
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps ArrayList<MusicBean> at runtime, so elements come
        // back as MusicBean objects rather than maps.
        return gson.fromJson(string, new TypeToken<ArrayList<MusicBean>>() {}.getType());
    }

    public static String getGsonMusicBeanString(MusicBean mMusicBean) {
        Gson gson = new Gson();
        return  gson.toJson(mMusicBean);
    }

    public static MusicBean getGsonMusicBean(String string) {
        if(TextUtils.isEmpty(string))return null;
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<MusicBean>() {}.getType());
    }

    public static String getSentenceOverallUtilString(SentenceOverallUtil musicBean) {
        // Unlike getGsonMusicBeanString, a null argument gives null rather than the JSON text
        // null.
        if (musicBean==null)return null;
        Gson gson = new Gson();
        return  gson.toJson(musicBean);
    }

    public static SentenceOverallUtil getSentenceOverallUtil(String string) {
        if(TextUtils.isEmpty(string))return null;
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<SentenceOverallUtil>() {}.getType());
    }

    public static String objectToString(Object object){
        if(object==null){
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static<T> T stringToBean(String string, Class<T> tClass){
        if(TextUtils.isEmpty(string)){
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(string, tClass);
    }

    /**
     * A TypeToken of List<T> would erase T and leave elements as maps, so ParameterizedTypeImpl
     * builds List<tClass> at runtime; for example, tClass CutUtil yields a List<CutUtil>.
     */
    public static<T> List<T> stringToListBean(String string, Class tClass){
        if(TextUtils.isEmpty(string)){
            return null;
        }
        Gson gson = new Gson();
        Type type = new ParameterizedTypeImpl(tClass);
        return gson.fromJson(string, type);
    }

    public static List<CutUtil> getCutUtils(String string) {
        if(TextUtils.isEmpty(string)){
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<CutUtil>>() {}.getType());
    }

    public static List<DeleteAudioUtil> getDeleteAudioUtils(String string) {
        if(TextUtils.isEmpty(string)){
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<DeleteAudioUtil>>() {}.getType());
    }

    public static List<QuestionUtils> getQuestionUtils(String string) {
        if(TextUtils.isEmpty(string)){
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<QuestionUtils>>() {}.getType());
    }

    /**
     * tClass is the type of "data"; a TypeToken of RequestResult<T> would leave it a map.
     */
    public static<T> com.alvonor.yctlw.gson.RequestResult<T> getResult(String string, Class<T> tClass) {
        Gson gson = new Gson();
        return gson.fromJson(string, TypeToken.getParameterized(com.alvonor.yctlw.gson.RequestResult.class, tClass).getType());
    }

    /**
     * A minimal ParameterizedType for List<clazz>. The raw type is fixed to List, and the owner is
     * null because List is a top-level interface. It therefore describes only a single-level list
     * of clazz.
     */
    private static class ParameterizedTypeImpl implements ParameterizedType {
        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

}

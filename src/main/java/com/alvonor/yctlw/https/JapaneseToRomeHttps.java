/*
 * Scores a spoken phrase by sending it to a Japanese romaji transcription endpoint and comparing
 * the two halves of the transcription around an "=" mark. The caller's existing score is averaged
 * with the share of matched romaji tokens. The result always reaches listener.onSuccess, except on
 * network failure, where onError gets the exception message.
 */
package com.alvonor.yctlw.https;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.entity.JapaneseToRomeChildEntity;
import com.alvonor.yctlw.entity.JapaneseToRomeEntity;
import com.alvonor.yctlw.gson.JapaneseToRomeGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class JapaneseToRomeHttps {
    /**
     * score is the caller's score, on the same 0–100 scale as the match percentage, and is
     * averaged with it. phrase is expected to contain an "=" separating the two parts to compare.
     */
    public void jaToRome(final int score, String phrase, final InterfaceUtil.JapaneseToRomeListener listener) {
        YcGetBuild.get()
                .url("https://easypronunciation.com/japanese-api.php")
                .addParams("access_token", "YOUR_ACCESS_TOKEN")
                .addParams("version", "1")
                .addParams("phrase", phrase)
                .addParams("devoicing", "1")
                .addParams("weakening", "1")
                .addParams("style", "slash")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        listener.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type type=new TypeToken<JapaneseToRomeGson>(){}.getType();
                        Gson gson = new Gson();
                        JapaneseToRomeGson fromJson = gson.fromJson(response, type);
                        // The score stays 0 when the reply does not parse, has no
                        // phonetic_transcription, or has no tokens after the "=".
                        int scores = 0;
                        if (fromJson!=null){
                            List<JapaneseToRomeEntity> phonetic_transcription = fromJson.phonetic_transcription;
                            if (phonetic_transcription!=null){
                                List<Integer> romeIndex=new ArrayList<>();
                                List<String> words1=new ArrayList<>();
                                List<String> words2=new ArrayList<>();
                                //标示第二个相同读音
                                boolean flag=false;
                                // flag becomes true at the first "=" punctuation entry. Regular
                                // entries before it fill words1, and those after it fill words2.
                                for (JapaneseToRomeEntity japaneseToRomeEntity : phonetic_transcription) {
                                    if(japaneseToRomeEntity.type.equals("regular")){
                                        List<JapaneseToRomeChildEntity> transcription = japaneseToRomeEntity.transcriptions;
                                        if (transcription!=null&& transcription.size()>0){
                                            // Only the first transcription of each regular entry
                                            // is used. Entries with a null or empty transcription
                                            // list add no tokens.
                                            String romaji = transcription.get(0).romaji;
                                            // Separator and accent marks are turned into spaces so
                                            // each romaji syllable becomes its own token.
                                            romaji=romaji.replace("／", " ");
                                            romaji=romaji.replace("'", " ");
                                            romaji=romaji.replace("‾", " ");
                                            romaji = romaji.replace("°", " ");
                                            // Runs of spaces are collapsed so split(" ") does not
                                            // create empty tokens between separators.
                                            while (romaji.contains("  ")){
                                               romaji =  romaji.replace("  ", " ");
                                            }

                                            List<String> romes = Arrays.asList(romaji.split(" "));
                                            if (!flag){
                                                words1.addAll(romes);
                                            }else {
                                                words2.addAll(romes);
                                            }

                                        }
                                    }else {
                                        if(japaneseToRomeEntity.type.equals("punctuation")&&japaneseToRomeEntity.word.equals("=")){
                                            flag=true;
                                        }
                                    }
                                }

                                // Greedy one-to-one matching: each token in words1 claims the
                                // first equal token in words2 that is not yet claimed. For
                                // example, words1 [a,b,c] and words2 [a,c,d,e] give matches at
                                // indexes 0 and 1, so romeIndex has size 2.
                                for (String s : words1) {
                                    for (int i1 = 0; i1 < words2.size(); i1++) {
                                        String s1 = words2.get(i1);
                                        // romeIndex holds the indexes already claimed, so a
                                        // repeated token in words1 cannot match the same words2
                                        // position twice.
                                        if(s.equals(s1)&&!romeIndex.contains(i1)){
                                            romeIndex.add(i1);
                                            break;
                                        }
                                    }
                                }

                                //正确个数占总个数的百分比 与当前拿到的分数 取平均
                                if (words2.size()>0){
                                    // Integer arithmetic throughout: 2 matches of 4 gives 2*100/4
                                    // = 50, and with score 80 that gives (50+80)/2 = 65. The
                                    // percentage is taken over words2 only, so extra tokens in
                                    // words1 do not lower it.
                                    scores=(romeIndex.size()*100/words2.size()+score)/2;
                                }

                            }
                        }
                        // Called even when parsing failed, in which case the score is 0. Only a
                        // transport error reaches onError.
                        listener.onSuccess(scores);



                    }
                })
                .Build();
    }
}

/*
 * Lists the voice effects the app offers, pairing each with an effect from the common media
 * library and a string resource for its label. apply hands an AudioSource to the library's static
 * apply with the paired effect and returns the source that call produces, so a screen can show the
 * getLabelResId text and process audio through the same constant.
 */
package com.ixneren.voicechanger;

import com.ixneren.common.android.media.AudioSource;

public enum VoiceEffect {
  UNCHANGED(com.ixneren.common.android.media.VoiceEffect.UNCHANGED, R.string.voice_source),
  SLOWER(com.ixneren.common.android.media.VoiceEffect.SLOWER, R.string.voice_slower), 
  FASTER(com.ixneren.common.android.media.VoiceEffect.FASTER, R.string.voice_faster), 
  CHIPMUNK(com.ixneren.common.android.media.VoiceEffect.CHIPMUNK, R.string.voice_chipmunk), 
  CAT(com.ixneren.common.android.media.VoiceEffect.CAT, R.string.voice_cat), 
  ROBOT(com.ixneren.common.android.media.VoiceEffect.ROBOT, R.string.voice_robot),
  CHILD(com.ixneren.common.android.media.VoiceEffect.CHILD, R.string.voice_child),
  JOHN(com.ixneren.common.android.media.VoiceEffect.JOHN, R.string.voice_john),
  NANCY(com.ixneren.common.android.media.VoiceEffect.NANCY, R.string.voice_nancy),
  MEGAPHONE(com.ixneren.common.android.media.VoiceEffect.MEGAPHONE, R.string.voice_megaphone),
  ROGER(com.ixneren.common.android.media.VoiceEffect.ROGER, R.string.voice_roger),
  TINA(com.ixneren.common.android.media.VoiceEffect.TINA, R.string.voice_tina),
  ;
  
  /**
   * The library effect this constant delegates to; set once by the constructor.
   */
  private com.ixneren.common.android.media.VoiceEffect effect;
  private int labelResId;
  
  private VoiceEffect(com.ixneren.common.android.media.VoiceEffect effect, int labelResId) {
    this.effect = effect;
    this.labelResId = labelResId;
  }
  
  public AudioSource apply(AudioSource src) {
    return com.ixneren.common.android.media.VoiceEffect.apply(effect, src);
  }


  public int getLabelResId() {
    return labelResId;
  }
}

/*
 * Maps each named voice effect to a chain of audio sources wrapped around the input, and apply
 * returns the input itself for UNCHANGED. Effects that mix a tempo change with a pitch shift
 * choose factors whose product sets the final length, since each stage divides the reported length
 * by its own factor.
 */
package com.ixneren.common.android.media;

public enum VoiceEffect {
    UNCHANGED,
    SLOWER,
    FASTER,
    CHIPMUNK,
    CAT,
    CHILD,
    ROBOT,
    JOHN,
    NANCY,
    MEGAPHONE,
    ROGER,
    TINA;
    
    public static AudioSource apply(VoiceEffect effect, AudioSource input) {
        AudioSource result = input;
        switch (effect) {
        case UNCHANGED:
            break;
        case CHILD:
            // 0.8 × 1.25 = 1, so CHILD keeps the input's length; NANCY and JOHN pair inverse
            // factors the same way, while TINA's 0.6 × 1.5 = 0.9 stretches 1000 ms to about 1111
            // ms.
            result = new PitchShiftSource(new TempoChangeSource(input, 0.8f), 1.25f);
            break;
        case NANCY:
            result = new PitchShiftSource(new TempoChangeSource(input, 0.9f), 1.0f/0.9f);
            break;
        case JOHN:
            result = new PitchShiftSource(new TempoChangeSource(input, 1.3f), 1.0f/1.3f);
            break;
        case ROGER:
            result = new PitchShiftSource(new CombFilterSource(input, 4, 8f, 0.60f, 0.60f), 0.70f);
            break;
        case TINA:
            result = new PitchShiftSource(new TempoChangeSource(input, 0.6f), 1.5f);
            break;
        case SLOWER:
            result = new TempoChangeSource(input, 0.75f);
            break;
        case FASTER:
            result = new TempoChangeSource(input, 1.5f);
            break;
        case CHIPMUNK:
            // A pitch shift alone divides the length: CHIPMUNK at 2.0 halves it, and CAT at 1.7
            // turns 1000 ms into 588 ms.
            result = new PitchShiftSource(input, 2.0f);
            break;
        case CAT:
            result = new PitchShiftSource(input, 1.7f);
            break;
        case ROBOT:
            result = new CombFilterSource(input, 4, 8f, .90f, 0.80f);
            break;
        case MEGAPHONE:
            CombFilterSource comb = new CombFilterSource(input, 20f, 14f, 0.60f, 0.60f);
            result = new AmplifierSource(comb, 2f);
            break;
        }
        
        return result;
        
    }
}

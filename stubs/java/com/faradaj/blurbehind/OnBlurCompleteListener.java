// Stand-in for BlurBehind's completion callback (com.faradaj.blurbehind), which no registry serves.
package com.faradaj.blurbehind;

/**
 * Told when BlurBehind has taken its snapshot.
 */
public interface OnBlurCompleteListener {

    void onBlurComplete();
}

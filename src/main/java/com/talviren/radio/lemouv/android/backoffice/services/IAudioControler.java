package com.talviren.radio.lemouv.android.backoffice.services;

/**
 * 
 *	Une activité doit savoir commander le service.
 */
public interface IAudioControler {
        
        public void onPlayerPause();

        public void onPlayerPlay();

        public void onPlayerStop();

        public void onPlayerError();
        
        public void onPlayerPrepare();
}

/*
 * Gives the app one CloudSetsEx instance, created with the application object.
 */
package com.elnoren;

import com.elnoren.core.DroidApplication;
import com.elnoren.document.CloudSetsEx;

/**
 * Holds the reader's cloud settings, read by CloudService and ReadNoteManager.
 */
public class ReaderApplication extends DroidApplication {

    public CloudSetsEx cloudSets = new CloudSetsEx();
}

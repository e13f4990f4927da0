/*
 * Passes the MIDlet title, guid and key to a new KeyedDecoder and returns its result.
 */
package com.fenverel.midp;

import uk.co.zenleza.midp.AbstractMIDlet;

import unnamed.KeyedDecoder;

public abstract class TilMIDlet extends AbstractMIDlet
{

   public final String processInput(String guid, String key) throws Exception {
       return new KeyedDecoder().decode(getTitle(), guid, key);
   }
}

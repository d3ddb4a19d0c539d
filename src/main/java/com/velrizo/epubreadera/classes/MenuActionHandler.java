/*
 * Turns selection-menu actions into messages on the host's handler: code 2 carries the word to
 * translate, code 4 the selection for a note, and code 3 is a bare signal. Copy writes to the
 * clipboard directly instead of sending a message.
 */
package com.velrizo.epubreadera.classes;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.selection.MenuActionListener;

final class MenuActionHandler implements MenuActionListener {
    final ReaderWebView host;

    MenuActionHandler(ReaderWebView readerWebView) {
        host = readerWebView;
    }

    @Override
    public final void sendSignal() {
        Message msg = new Message();
        msg.what = 3;
        host.handler.sendMessage(msg);
    }

    @Override
    public final void onMenuAction(int actionType, String word, String selection) {
        switch (actionType) {
        case Consts.ACTION_TAG_COPY:
            ((ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(word);
            String endCopingMessage = host.activity.getResources().getString(R.string.FinishCoping);
            Toast.makeText(host.activity, endCopingMessage, Toast.LENGTH_SHORT).show();
            // Each handled action dismisses the touch dispatcher after its work; unknown action
            // types return without dismissing.
            host.touchDispatcher.dismiss();
            return;
        case Consts.ACTION_TAG_TRANSLATE:
            Message msg = new Message();
            msg.what = 2;
            Bundle data = new Bundle();
            data.putString("srcWord", word);
            msg.setData(data);
            host.handler.sendMessage(msg);
            host.touchDispatcher.dismiss();
            return;
        case Consts.ACTION_TAG_NOTE:
            msg = new Message();
            msg.what = 4;
            data = new Bundle();
            // Notes get the selection text, while copy and translate use the word.
            data.putString("contextText", selection);
            msg.setData(data);
            host.handler.sendMessage(msg);
            host.touchDispatcher.dismiss();
            return;
        default:
            return;
        }
    }
}

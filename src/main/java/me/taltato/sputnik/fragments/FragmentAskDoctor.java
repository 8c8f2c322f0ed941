/*
 * Chat screen where the user asks a doctor a question and reads the replies. On creation it seeds
 * the list with a FIRST prompt item. It then reads or creates a per-install UUID in
 * SputnikDatabase and loads earlier messages for that UUID through a SputnikAction. send() posts
 * the typed text and stores the returned question id, then appends the question locally. The
 * adapter picks a question or answer layout by message type and registers an image-download
 * listener, which onDestroyView removes.
 */
package me.taltato.sputnik.fragments;

import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikAction;
import me.taltato.sputnik.SputnikDataManager;
import me.taltato.sputnik.SputnikDatabase;
import me.taltato.sputnik.SputnikFragment;
import me.taltato.sputnik.models.Message;

import ru.meltario.BaseFragment;
import ru.meltario.Utils;
import ru.meltario.downloader.DownloadListener;
import ru.meltario.downloader.ImageDownloader;
import ru.meltario.views.Spanalot;

public class FragmentAskDoctor extends SputnikFragment {

    private EditText message;
    private View form, send;
    private AdapterMessages adapterMessages;
    /**
     * This same list object is handed to the adapter, so the screen updates by changing this list
     * and calling notifyDataSetChanged. Items are only ever appended, so index 0 stays the FIRST
     * prompt.
     */
    private List<Message> messages;
    private SputnikDatabase sputnikDatabase;
    private String uuid;
    /**
     * Kept so onDestroyView can unregister the exact listener instance that the adapter added.
     */
    private DownloadListener downloadListener;

    public FragmentAskDoctor() {
        super(R.layout.fragment_ask_doctor);
        setFragmentType(BaseFragment.Type.List);
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showMenuWithTitle("Задать вопрос");
    }


    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        sputnikDatabase = new SputnikDatabase(getHostActivity());
        messages = new ArrayList<>();
        messages.add(new Message(Message.Type.FIRST));

        getList().setAdapter(adapterMessages = new AdapterMessages(messages));
        getList().setDivider(null);
        // If no UUID is stored, a random one is generated and saved, so later launches fetch the
        // same conversation from the server.
        uuid = sputnikDatabase.getString(SputnikDatabase.Names.UUID);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sputnikDatabase.setString(SputnikDatabase.Names.UUID, uuid);
        }

        // Runs last because loading uses both uuid and adapterMessages, which are set above.
        loadMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's listener goes with the list; a new view makes a new adapter and listener.
        getHostActivity().getImageDownloader().removeListener(downloadListener);
    }

    private void loadMessages() {
        new SputnikAction<List<Message>>(this) {
            @Override
            public List<Message> doAction(SputnikDataManager manager) throws Exception {
                return manager.listMessages(uuid);
            }

            @Override
            public void onResult(List<Message> result) {
                super.onResult(result);
                // Loaded messages go after the FIRST prompt. At the first ANSWER a single LAST
                // item is added and the form is hidden, so no new question can be sent; break
                // keeps it to one LAST. Example: a result of QUESTION, ANSWER, ANSWER gives FIRST,
                // QUESTION, ANSWER, ANSWER, LAST.
                messages.addAll(result);
                for (Message message : result) {
                    if (message.getType() == Message.Type.ANSWER) {
                        messages.add(new Message(Message.Type.LAST));
                        form.setVisibility(View.GONE);
                        break;
                    }
                }
                adapterMessages.notifyDataSetChanged();
            }
        }.execute();
    }

    private void send() {
        new SputnikAction<String>(this) {

            // This string shadows the fragment's EditText field of the same name, which is why the
            // view is reached as FragmentAskDoctor.this.message.
            private String message;

            @Override
            public boolean prepare() {
                // The text is captured here, so doAction and onResult work on the same string even
                // if the field changes meanwhile.
                message = getText(FragmentAskDoctor.this.message);
                return checkRequired(FragmentAskDoctor.this.message);
            }

            @Override
            public String doAction(SputnikDataManager manager) throws Exception {
                return manager.addMessage(uuid, message);
            }

            @Override
            public void onResult(String result) {
                // The server's reply to addMessage is stored under QUESTION_ID.
                sputnikDatabase.setString(SputnikDatabase.Names.QUESTION_ID, result);
                // The sent question is appended locally rather than reloading the whole thread.
                Message item = new Message(Message.Type.QUESTION);
                item.setMessageText(message);
                messages.add(item);
                adapterMessages.notifyDataSetChanged();
                FragmentAskDoctor.this.message.setText("");
                Utils.hideSoftKeyboard(FragmentAskDoctor.this.message);
                getHostActivity().logEvent("Задать вопрос - Написал сообщение");
            }
        }.execute();
    }

    class AdapterMessages extends BaseAdapter {

        private List<Message> items;
        private LayoutInflater inflater;

        public AdapterMessages(List<Message> items) {
            this.items = items;
            inflater = LayoutInflater.from(getHostActivity());
            // Any finished download refreshes the whole list, so answer avatars appear once their
            // image files arrive. Failed downloads are ignored.
            getHostActivity().getImageDownloader().addListener(downloadListener = new DownloadListener() {
                @Override
                public void onDownloaded(String imageUrl, String localFile) {
                    notifyDataSetChanged();
                }

                @Override
                public void onDownloadingFailed(String imageUrl, String localFile) {

                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public int getViewTypeCount() {
            // Each Message.Type gets its own view type by ordinal, so a convertView passed to
            // getView came from the same type and its tag casts to the matching holder class.
            return Message.Type.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType().ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message item = items.get(position);
            Message.Type type = Message.Type.values()[getItemViewType(position)];
            View view;
            // QUESTION items use the question layout. FIRST, ANSWER and LAST all share the answer
            // layout and its MessageRightTag holder.
            if (type == Message.Type.QUESTION) {
                MessageLeftTag tag;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.item_message_question, parent, false);
                    Utils.setDefaultFont(view);
                    tag = new MessageLeftTag();
                    Utils.autoInit(getHostActivity(), tag, view);
                    view.setTag(tag);
                } else {
                    view = convertView;
                    tag = (MessageLeftTag) view.getTag();
                }
                tag.text.setText(item.getMessageText());
                return view;
            }
            MessageRightTag tag;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_message_answer, parent, false);
                Utils.setDefaultFont(view);
                tag = new MessageRightTag();
                Utils.autoInit(getHostActivity(), tag, view);
                view.setTag(tag);
            } else {
                view = convertView;
                tag = (MessageRightTag) view.getTag();
            }
            // Logo and doctor block are hidden first because a recycled view may still show them
            // from another item. Each branch below turns back on only what its type needs.
            tag.logo.setVisibility(View.GONE);
            tag.doctor.setVisibility(View.GONE);
            // Without LinkMovementMethod the ClickableSpan text in the FIRST and LAST items would
            // not respond to taps.
            tag.text.setMovementMethod(LinkMovementMethod.getInstance());
            if (type == Message.Type.FIRST) {
                tag.text.setText(new Spanalot()
                        .append("Опишите подробно симптомы, которые вас беспокоят, укажите ваш возраст и пол. " +
                                "Это поможет врачу ответить на ваш вопрос.", new ClickableSpan() {
                            // An empty updateDrawState leaves the prompt without link underline or
                            // colour while keeping it tappable. A tap focuses the input and opens
                            // the keyboard.
                            @Override
                            public void updateDrawState(TextPaint ds) {

                            }

                            @Override
                            public void onClick(View widget) {
                                message.requestFocus();
                                Utils.showSoftKeyboard(message);
                            }
                        }));
                tag.logo.setVisibility(View.VISIBLE);
            } else if (type == Message.Type.ANSWER) {
                tag.text.setText(item.getMessageText());
                tag.name.setText(item.getName());
                // The avatar is drawn rounded. When its download finishes, the adapter listener
                // calls notifyDataSetChanged so the row redraws.
                getHostActivity().getImageDownloader().processImageView(item.getAvatarUrl(), tag.avatar, null, new ImageDownloader.Configs() {
                    {
                        setRounded(true);
                    }
                });
                tag.doctor.setVisibility(View.VISIBLE);
            } else if (type == Message.Type.LAST) {
                // The closing item ends with an underlined, bold link that opens the website. The
                // blue resource colour set last is the one that applies.
                tag.text.setText(new Spanalot()
                        .append("Благодарим за обращение. Дополнительные вопросы врачу Вы можете задать на сайте ")
                        .append("company.example", new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(true);
                                ds.setColor(ds.linkColor);
                                ds.setFakeBoldText(true);
                                ds.setColor(getResources().getColor(R.color.blue));
                            }

                            @Override
                            public void onClick(View widget) {
                                Utils.sendOpenLinkIntent(getHostActivity(), "https://company.example/");
                            }
                        }));
                tag.logo.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * View holders filled by Utils.autoInit and stored as the row's tag so recycled rows skip the
     * lookup.
     */
    static class MessageLeftTag {
        TextView text;
    }

    static class MessageRightTag {
        TextView text, name;
        ImageView avatar, logo;
        View doctor;
    }

}

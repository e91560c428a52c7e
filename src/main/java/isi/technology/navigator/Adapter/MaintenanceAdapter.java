/*
 * Shows a list of Maintenance questions as RecyclerView rows and gathers the user's answers back
 * into those same objects. On each bind the row's LinearLayout is emptied and given one sub-view
 * chosen by question type: pass/fail, yes/no, number, text or scale. Listeners on that sub-view
 * write the user's input straight into the Maintenance answer as a string. getAnswerList and
 * isAllAnswer later read the same listData objects, so they reflect whatever the rows have written
 * up to that moment. The list is the state that binding and reading share.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Maintenance.Answer;
import isi.technology.navigator.Model.Maintenance.Maintenance;
import isi.technology.navigator.R;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceAdapter extends BaseAdapter<MaintenanceAdapter.ViewHolder,Maintenance>{

    public MaintenanceAdapter(Context context, Integer layout, List<Maintenance> listData) {
        super(context, layout, listData);
    }


    /**
     * Returns listData itself rather than a copy, so answers written by the row listeners are
     * visible through it.
     */
    public List<Maintenance> getMaintenanceList(){
        return listData;
    }

    /**
     * Builds one new Answer per Maintenance, in list order, from the answers stored so far; an
     * empty list gives an empty result.
     */
    public List<Answer> getAnswerList(){
        List<Answer> answerList = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            Answer answer = new Answer();
            answer.setId(listData.get(i).getId());
            // Any status other than MINOR counts as major, so only MINOR gives false.
            answer.setIs_major(listData.get(i).getStatus() != ISIConstants.MaintenanceStatus.MINOR ? true : false);
            answer.setQuestion(listData.get(i).getName());
            answer.setResolved(listData.get(i).isResolved());
            answer.setAnswer_type(listData.get(i).getQuestion_type());
            // A question never answered is sent with "" instead of null, so every Answer carries a
            // non-null answer.
            if (listData.get(i).getAnswer() != null){
                answer.setAnswer(listData.get(i).getAnswer());
            }
            else {
                answer.setAnswer("");
            }
            // scale_to is copied only for SCALE questions; other types keep whatever the new
            // Answer holds by default.
            if (listData.get(i).getQuestion_type() == ISIConstants.QuestionType.SCALE) {
                answer.setScale_to(listData.get(i).getScale_to());
            }
            answerList.add(answer);
        }
        return answerList;
    }

    /**
     * Only PASS_AND_FAIL and YES_NO questions must be answered. NUMBER, TEXT and SCALE may be left
     * blank, and an empty list gives true.
     */
    public boolean isAllAnswer(){
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).getQuestion_type() == ISIConstants.QuestionType.PASS_AND_FAIL || listData.get(i).getQuestion_type() == ISIConstants.QuestionType.YES_NO){
                // A pass/fail or yes/no row that was never tapped and had no saved answer still
                // holds null here, so it fails the check.
                if (listData.get(i).getAnswer() == null || listData.get(i).getAnswer().isEmpty() || listData.get(i).getAnswer().equals("")){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the row layout given to the constructor, with attachToRoot false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        try {
            // Holders are recycled, so the previous question's sub-view has to be removed first or
            // two questions would stack in one row.
            viewHolder.item_maintenance.removeAllViews();


            // The type checks are separate ifs. A question type that matches none of them leaves
            // the row empty.
            if (listData.get(position).getQuestion_type() == ISIConstants.QuestionType.PASS_AND_FAIL){
                viewHolder.item_maintenance.addView(getPassFailView(listData.get(position)));
            }
            if (listData.get(position).getQuestion_type() == ISIConstants.QuestionType.YES_NO){
                viewHolder.item_maintenance.addView(getYesNoView(listData.get(position)));
            }
            if (listData.get(position).getQuestion_type() == ISIConstants.QuestionType.NUMBER){
                viewHolder.item_maintenance.addView(getNumberView(listData.get(position)));
            }
            if (listData.get(position).getQuestion_type() == ISIConstants.QuestionType.TEXT){
                viewHolder.item_maintenance.addView(getTextView(listData.get(position)));
            }
            if (listData.get(position).getQuestion_type() == ISIConstants.QuestionType.SCALE){
                viewHolder.item_maintenance.addView(getScaleView(listData.get(position)));
            }

        } catch (Exception e){
            // Any failure in building the sub-view is only printed. The exception leaves its
            // builder before addView, so the row stays empty.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new pass/fail view on every bind. The chosen button gets white text on
     * btn_bg_corner2 and the other gets black text on btn_bg_corner3. The answer is kept as the
     * string "true" for Pass or "false" for Fail.
     */
    private View getPassFailView(final Maintenance maintenance){
        View view = View.inflate(context, R.layout.maintenance_pass_fail_item,null);
        TextView tvQuestion = view.findViewById(R.id.tv_question);
        final Button btnPass = view.findViewById(R.id.btn_pass);
        final Button btnFail = view.findViewById(R.id.btn_fail);

        // With no stored answer neither button is restyled, so the layout's own look shows and the
        // answer stays null.
        if (maintenance.getAnswer() != null){
            // parseBoolean is true only for "true" in any letter case. Any other stored string,
            // such as "yes", shows Fail as chosen and is rewritten as "false".
            if (Boolean.parseBoolean(maintenance.getAnswer())){
                btnPass.setTextColor(context.getResources().getColor(android.R.color.white));
                btnPass.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                btnFail.setTextColor(context.getResources().getColor(android.R.color.black));
                btnFail.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                maintenance.setAnswer(String.valueOf(true));
            }
            else {
                btnFail.setTextColor(context.getResources().getColor(android.R.color.white));
                btnFail.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                btnPass.setTextColor(context.getResources().getColor(android.R.color.black));
                btnPass.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                maintenance.setAnswer(String.valueOf(false));
            }
        }

        // Each tap restyles both buttons and overwrites the answer, so the last tap wins. These
        // subscriptions belong to this view, which is inflated anew on every bind.
        RxView.clicks(btnPass)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        btnPass.setTextColor(context.getResources().getColor(android.R.color.white));
                        btnPass.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                        btnFail.setTextColor(context.getResources().getColor(android.R.color.black));
                        btnFail.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                        maintenance.setAnswer(String.valueOf(true));
                    }
                });

        RxView.clicks(btnFail)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        btnFail.setTextColor(context.getResources().getColor(android.R.color.white));
                        btnFail.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                        btnPass.setTextColor(context.getResources().getColor(android.R.color.black));
                        btnPass.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                        maintenance.setAnswer(String.valueOf(false));
                    }
                });



        tvQuestion.setText(maintenance.getName());
        return view;
    }

    /**
     * Works like getPassFailView with Yes in place of Pass and No in place of Fail. YES_NO answers
     * therefore also reach getAnswerList as "true" or "false".
     */
    private View getYesNoView(final Maintenance maintenance){
        View view = View.inflate(context, R.layout.maintenance_yes_no_item,null);
        TextView tvQuestion = view.findViewById(R.id.tv_question);
        final Button btnYes = view.findViewById(R.id.btn_yes);
        final Button btnNo = view.findViewById(R.id.btn_no);

        if (maintenance.getAnswer() != null){
            if (Boolean.parseBoolean(maintenance.getAnswer())){
                btnYes.setTextColor(context.getResources().getColor(android.R.color.white));
                btnYes.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                btnNo.setTextColor(context.getResources().getColor(android.R.color.black));
                btnNo.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                maintenance.setAnswer(String.valueOf(true));
            }
            else {
                btnNo.setTextColor(context.getResources().getColor(android.R.color.white));
                btnNo.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                btnYes.setTextColor(context.getResources().getColor(android.R.color.black));
                btnYes.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                maintenance.setAnswer(String.valueOf(false));
            }
        }

        RxView.clicks(btnYes)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        btnYes.setTextColor(context.getResources().getColor(android.R.color.white));
                        btnYes.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                        btnNo.setTextColor(context.getResources().getColor(android.R.color.black));
                        btnNo.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                        maintenance.setAnswer(String.valueOf(true));
                    }
                });

        RxView.clicks(btnNo)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        btnNo.setTextColor(context.getResources().getColor(android.R.color.white));
                        btnNo.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner2));

                        btnYes.setTextColor(context.getResources().getColor(android.R.color.black));
                        btnYes.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_corner3));
                        maintenance.setAnswer(String.valueOf(false));
                    }
                });



        tvQuestion.setText(maintenance.getName());
        return view;
    }

    private View getTextView(final Maintenance maintenance){
        View view = View.inflate(context, R.layout.maintenance_text_item,null);
        TextView tvQuestion = view.findViewById(R.id.tv_question);
        EditText edtText = view.findViewById(R.id.edt_text);
        // On every change the watcher copies the full field text into the answer, so clearing the
        // field leaves "" rather than null.
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                maintenance.setAnswer(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvQuestion.setText(maintenance.getName());
        // The watcher is attached before this setText, so restoring a saved answer fires it and
        // writes the same text back. A null answer leaves the field as the layout sets it.
        if (maintenance.getAnswer() != null){
            edtText.setText(maintenance.getAnswer());
        }
        return view;
    }

    /**
     * Same as getTextView but uses the number layout. The typed text is stored as it is, with no
     * parsing.
     */
    private View getNumberView(final Maintenance maintenance){
        View view = View.inflate(context, R.layout.maintenance_number_item,null);
        TextView tvQuestion = view.findViewById(R.id.tv_question);
        EditText edtText = view.findViewById(R.id.edt_text);
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                maintenance.setAnswer(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvQuestion.setText(maintenance.getName());
        if (maintenance.getAnswer() != null){
            edtText.setText(maintenance.getAnswer());
        }
        return view;
    }

    private View getScaleView(final Maintenance maintenance){
        View view = View.inflate(context, R.layout.maintenance_scale_item,null);
        final TextView tvQuestion = view.findViewById(R.id.tv_question);
        final TextView tv_seek = view.findViewById(R.id.tv_seek);
        SeekBar skbScale = view.findViewById(R.id.skb_scale);
        // The bar runs from 0 to scale_to, so scale_to 10 allows answers 0 through 10.
        skbScale.setMax(maintenance.getScale_to());

        if (maintenance.getAnswer() != null){
            tv_seek.setText(maintenance.getAnswer());
            // parseInt throws on a saved answer that is not a plain integer, and
            // onBindViewHolder's catch then leaves the row empty. setProgress runs before the
            // listener is set, so restoring the value does not write the answer again.
            skbScale.setProgress(Integer.parseInt(maintenance.getAnswer()));
        }

        skbScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_seek.setText(String.valueOf(progress));
                // Each progress change stores the value as a decimal string, so progress 7 becomes
                // "7". An untouched bar with no saved answer keeps null, which getAnswerList sends
                // as "".
                maintenance.setAnswer(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tvQuestion.setText(maintenance.getName());
        return view;
    }

    /**
     * Holds the container that onBindViewHolder clears and refills. ButterKnife.bind fills
     * item_maintenance, and the lookup throws if the row layout lacks that id.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.item_maintenance)
        protected LinearLayout item_maintenance;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}

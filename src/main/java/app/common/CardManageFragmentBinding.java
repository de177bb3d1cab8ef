package app.common;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.ui.custom.MyTopTitle;

public abstract class CardManageFragmentBinding extends ViewDataBinding {

    public final ImageView addCardIcon;

    public final ImageView addCardIcon2;

    public final TextView autoPaymentText;

    public final RelativeLayout bottomContainer;

    public final LinearLayout buttonRow;

    public final ImageButton backButton;

    public final ImageButton menuButton;

    public final MyTopTitle topTitle;

    public final RelativeLayout topContainer;

    public final RelativeLayout emptyLayout;

    public final RelativeLayout headerLayout;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    public final TextView secondText;

    public final SwipeRefreshLayout swipeRefresh;

    public final TextView thirdText;


    protected CardManageFragmentBinding(Object component, View root, int handlerCount, RelativeLayout headerLayout, LinearLayout buttonRow, ImageButton backButton, ImageButton menuButton, MyTopTitle topTitle, ImageView addCardIcon, RelativeLayout topContainer, ImageView addCardIcon2, RelativeLayout bottomContainer, SwipeRefreshLayout swipeRefresh, RelativeLayout emptyLayout, ProgressBar progressBar, RecyclerView recyclerView, TextView autoPaymentText, TextView secondText, TextView thirdText) {
        super(component, root, handlerCount);
        this.headerLayout = headerLayout;
        this.buttonRow = buttonRow;
        this.backButton = backButton;
        this.menuButton = menuButton;
        this.topTitle = topTitle;
        this.addCardIcon = addCardIcon;
        this.topContainer = topContainer;
        this.addCardIcon2 = addCardIcon2;
        this.bottomContainer = bottomContainer;
        this.swipeRefresh = swipeRefresh;
        this.emptyLayout = emptyLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.autoPaymentText = autoPaymentText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }
}

package app.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManageFragment extends BaseFragment implements View.OnClickListener
{
  private SwipeRefreshLayout swipeRefresh;
  private RecyclerView recyclerView;
  private TextView autoPaymentText;
  private ConstraintLayout emptyLayout;
  private ImageView addCardButton;
  private ImageView addCardButton2;
  private CardAdapter cardAdapter;
  Boolean isLoading = Boolean.FALSE;
  private DataRecord.PageInfo pageInfo = new DataRecord.PageInfo();

  private void setupViews()
  {
    this.autoPaymentText.setVisibility(View.GONE);
    this.emptyLayout.setVisibility(View.GONE);
    this.addCardButton.setOnClickListener(this);
    this.addCardButton2.setOnClickListener(this);
    this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        CardManageFragment.this.loadCards(true);
      }
    });
    (this.cardAdapter = new CardAdapter(l())).setOnCardActionListener(new CardAdapter.OnCardActionListener()
    {
      @Override
      public void onDelete(DataRecord.CardRecord card)
      {
        CardManageFragment.this.requestCardAction("DELETE", card, null, null);
      }

      @Override
      public void onToggle(DataRecord.CardRecord card)
      {
        CardManageFragment.this.requestCardAction("PUT", card, null, card.state.equals("") ? "" : "");
      }

      @Override
      public void onEdit(DataRecord.CardRecord card, String value)
      {
        CardManageFragment.this.requestCardAction("PUT", card, value, null);
      }
    });
    LinearLayoutManager manager = new LinearLayoutManager(l());
    this.recyclerView.setLayoutManager(manager);
    this.recyclerView.setAdapter(this.cardAdapter);
  }

  public static CardManageFragment newInstance()
  {
    return new CardManageFragment();
  }

  private void requestCardAction(String method, DataRecord.CardRecord card, String value, String state)
  {
    try
    {
      ApiRequest request = new ApiRequest(l(), true, new ApiRequest.Callback()
      {
        @Override
        public void onFailure(IOException e)
        {
          CardManageFragment.this.isLoading = Boolean.FALSE;
        }

        @Override
        public void onResponse(Response response) throws Exception
        {
          try
          {
            JSONObject object = new JSONObject(response.body().string());
            if (!object.isNull("code"))
              ApiRequest.handleErrorCode(object.getInt("code"), !object.isNull("codeMsg") ? object.getString("codeMsg") : "",
                  CardManageFragment.this.l());
            else
              CardManageFragment.this.loadCards(true);
            CardManageFragment.this.isLoading = Boolean.FALSE;
          }
          catch (JSONException | IOException e)
          {
            CardManageFragment.this.isLoading = Boolean.FALSE;
            e.printStackTrace();
          }
        }
      });
      ArrayList params = new ArrayList<>();
      params.add(new BasicNameValuePair("appType", "ETSUS"));
      params.add(new BasicNameValuePair("authKey", UserPrefs.getInstance(l()).getAuthKey()));
      String[] pathParams = { String.valueOf(UserPrefs.getInstance(l()).getUserNo()), String.valueOf(card.id) };
      request.method = method;
      if (method.equals("PUT"))
        request.prepare(2102, pathParams, params,
            RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, RequestJson.cardUpdate(value, state).toString()), null);
      else
        request.prepare(2103, pathParams, params, null, null);
      request.execute();
      this.isLoading = Boolean.TRUE;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.isLoading = Boolean.FALSE;
    }
  }

  private void loadCards(final boolean reload)
  {
    // Reloading starts the list over from the first card
    if (reload)
    {
      this.cardAdapter.clear();
      this.pageInfo.loadedCount = 0;
    }
    try
    {
      ApiRequest request = new ApiRequest(l(), reload, new ApiRequest.Callback()
      {
        @Override
        public void onFailure(IOException e)
        {
          CardManageFragment.this.swipeRefresh.setRefreshing(false);
          CardManageFragment.this.isLoading = Boolean.FALSE;
        }

        @Override
        public void onResponse(Response response) throws Exception
        {
          try
          {
            JSONObject object = new JSONObject(response.body().string());
            if (!object.isNull("code"))
            {
              ApiRequest.handleErrorCode(object.getInt("code"), !object.isNull("codeMsg") ? object.getString("codeMsg") : "",
                  CardManageFragment.this.l());
            }
            else
            {
              ResponseParser.parseHeader(object);
              ArrayList cards = ResponseParser.parseCardList(object);
              if (reload)
                CardManageFragment.this.cardAdapter.clear();
              if (cards.size() > 0)
                CardManageFragment.this.cardAdapter.addItems(cards);
              CardListHelper.process(cards);
              CardManageFragment.this.cardAdapter.j();
              CardManageFragment.this.pageInfo.lastCount = cards.size();
              CardManageFragment.this.pageInfo.loadedCount += CardManageFragment.this.pageInfo.lastCount;
              CardManageFragment.this.pageInfo.totalCount = CardManageFragment.this.pageInfo.loadedCount;
              CardManageFragment.this.emptyLayout.setVisibility(CardManageFragment.this.pageInfo.totalCount <= 0 ? View.VISIBLE : View.GONE);
              CardManageFragment.this.autoPaymentText.setVisibility(CardManageFragment.this.pageInfo.totalCount <= 0 ? View.GONE : View.VISIBLE);
              CardManageFragment.this.addCardButton2.setVisibility(CardManageFragment.this.pageInfo.totalCount > 0 ? View.VISIBLE : View.GONE);
            }
            CardManageFragment.this.isLoading = Boolean.FALSE;
            CardManageFragment.this.swipeRefresh.setRefreshing(false);
          }
          catch (JSONException | IOException e)
          {
            CardManageFragment.this.swipeRefresh.setRefreshing(false);
            CardManageFragment.this.isLoading = Boolean.FALSE;
            e.printStackTrace();
          }
        }
      });
      ArrayList params = new ArrayList<>();
      params.add(new BasicNameValuePair("appType", "ETSUS"));
      params.add(new BasicNameValuePair("authKey", UserPrefs.getInstance(l()).getAuthKey()));
      String[] pathParams = { String.valueOf(UserPrefs.getInstance(l()).getUserNo()) };
      request.method = "GET";
      request.prepare(2100, pathParams, params, null, null);
      request.execute();
      this.isLoading = Boolean.TRUE;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.isLoading = Boolean.FALSE;
    }
  }

  private void openAddCardWeb()
  {
    Intent intent = new Intent(s(), ActSeeonWebView.class);
    intent.putExtra("url", UrlConfig.getInstance(s()).getUrl(13) + "?authKey=" + UserPrefs.getInstance(s()).getAuthKey());
    intent.putExtra("title", "");
    intent.putExtra("EXTRA_TOPTITLE", true);
    intent.putExtra("EXTRA_CONTROLLER", false);
    intent.putExtra("EXTRA_IS_PAYMENT", false);
    l().startActivityForResult(intent, 0);
    ScreenTracker.track(l(), R.string.screen_web_spay_add);
  }

  @Override
  public void K0()
  {
    super.K0();
  }

  public void refresh()
  {
    loadCards(true);
  }

  @Override
  public void e(int value)
  {
  }

  @Override
  public void onClick(View view)
  {
    if (ClickGuard.isDoubleClick(ClickGuard.interval))
      return;
    switch (view.getId())
    {
    case R.id.ivAddCard:
    case R.id.ivAddCard2:
      openAddCardWeb();
      break;
    default:
      break;
    }
  }

  @Override
  public void p0(Bundle bundle)
  {
    super.p0(bundle);
  }

  @Override
  public View t0(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View view = View.inflate(l(), R.layout.frag_siksin_pay_card_manage, null);
    this.swipeRefresh = ((SwipeRefreshLayout)view.findViewById(R.id.lySwipe));
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.recyclerView));
    this.autoPaymentText = ((TextView)view.findViewById(R.id.tvAutoPaymentSet));
    this.emptyLayout = ((ConstraintLayout)view.findViewById(R.id.clEmpty));
    this.addCardButton = ((ImageView)view.findViewById(R.id.ivAddCard));
    this.addCardButton2 = ((ImageView)view.findViewById(R.id.ivAddCard2));
    setupViews();
    loadCards(true);
    return view;
  }

  @Override
  public void u0()
  {
    super.u0();
  }
}

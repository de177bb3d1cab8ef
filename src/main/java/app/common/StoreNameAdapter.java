/*
 * RecyclerView adapter that shows one store_nm_row per StoreSummary in the list given at
 * construction. A click on a name reports that store's strNo to a StoreClickListener.
 */
package app.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

public class StoreNameAdapter extends RecyclerView.Adapter
{
  private ArrayList categories = new ArrayList<>();
  private StoreClickListener listener;
  private Activity activity;

  public StoreNameAdapter(Activity activity, ArrayList categories, StoreClickListener listener)
  {
    this.activity = activity;
    // The caller's list is kept as given, replacing the initial empty list, so later changes to it
    // appear once the caller notifies the adapter.
    this.categories = categories;
    this.listener = listener;
  }

  @Override
  public int getItemCount()
  {
    return this.categories.size();
  }

  @Override
  public long getItemId(int position)
  {
    return 0L;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindView((StoreViewHolder)holder, position);
  }

  public void bindView(StoreViewHolder holder, int position)
  {
    final Models.StoreSummary record = (Models.StoreSummary)this.categories.get(position);
    // A null record or a null name returns without binding, leaving the row's text and click
    // listener as they were.
    if (record == null)
      return;
    String name = record.strNm;
    if (name != null)
    {
      holder.nameText.setText(name);
      holder.nameText.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // The listener is checked at click time, so a null listener makes taps do nothing.
          if (StoreNameAdapter.this.listener != null)
            StoreNameAdapter.this.listener.onItemClick(record.strNo);
        }
      });
    }
  }

  @Override
  public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.store_nm_row, parent, false));
    }

  public class StoreViewHolder extends RecyclerView.ViewHolder
  {
    TextView nameText;

    public StoreViewHolder(View view)
    {
      super(view);
      this.nameText = ((TextView)view.findViewById(R.id.tvName));
    }
  }

  public interface StoreClickListener
  {
    void onItemClick(int id);
  }
}

/*
 * Computes a discrete Fourier transform of real sample data in float precision and converts the
 * result into the spectrum format the caller asks for. fFT copies the input into q_array and
 * starts the recursive c_fourier. c_fourier splits even sizes above two into halves and runs a
 * direct transform on the remaining pieces, writing the bins into the adr0/adr1 buffers. fFT then
 * picks magnitude, phase, real or imaginary values from adr0_r/adr0_i into f_array and the
 * caller's table, and max_find finds a threshold-weighted peak position in the lower half. All
 * work arrays are instance state that later calls reuse, so one instance must not serve two calls
 * at once.
 */
package de.pellerio.acop.chart;

/**
 * Class to calculate FFT transformations.
 */
public class AcopFFT 
{
    /**
     * data_size is the point count of the current call and half_size its integer half; c_fourier
     * treats both as fixed for the whole recursion.
     */
    private int data_size,half_size;
    /**
     * ary_size is the capacity the work arrays were last allocated for. reverseFFT is 1 for the
     * inverse transform and 0 otherwise, and it flips both the twiddle sign and the scaling in
     * c_fourier.
     */
    private int ary_size, reverseFFT;  
    /**
     * q_array holds the input as floats (in inverse mode, the packed real/imaginary layout), and
     * f_array holds the selected output values before they are copied to the caller's table.
     */
    private float[] q_array, f_array;
    /**
     * Result buffers of twice the point count. A sub-transform of size m stores its bins at
     * indices m to 2m-1: in adr0 when it is the even-indexed half of its parent, in adr1 when it
     * is the odd half. The top level writes from index 0 in adr0. Each subtree is finished and
     * merged before the next one starts, so later sub-transforms of the same size can reuse a
     * band.
     */
    private float[] adr0_r, adr0_i, adr1_r, adr1_i;
    
    /**
     * Constructor.
     */
    public AcopFFT() {
    	
    }
    
    /**
     * FFT calculation on input data.
     * @param n_points             the number of input values.
     * @param x_array              input data table.
     * @param outf_array           output data table (calculation base)
     * @param maxPerCut            for statistical values
     * @param specktrum            method of calculation
     * @return                     0 on success, -1 if n_points is out of range.
     */
    public int fFT(int n_points,double[] x_array,double[] outf_array,
                    double[] maxPerCut, int specktrum)
	{
        int i, j;
        // Holds the flags max_find sets; the array is local to this call.
        int[] error = new int[1];
        
        // Rejects fewer than two points or more than AcopConst.max_points before any state is
        // touched, so on -1 the output tables are unchanged.
        if ((n_points < 2) || (n_points > AcopConst.max_points)) return -1;
        // Allocates on the first call and again only when n_points exceeds the last capacity; a
        // smaller input reuses the larger arrays.
        if((q_array == null) || (n_points > ary_size)) {
	        q_array = new float[n_points];
	        f_array = new float[n_points];
	        adr0_r = new float[n_points*2];
	        adr0_i = new float[n_points*2];
	        adr1_r = new float[n_points*2];
	        adr1_i = new float[n_points*2];
	        ary_size = n_points;
        } else {
        	// On reuse, the first n_points entries of each result buffer are cleared, because some
        	// paths in c_fourier leave entries unwritten; for example, the forward size-2
        	// butterflies set only real parts.
        	for(i=0;i<n_points;i++)
	        {
	        	adr0_r[i] = 0.0f;
	        	adr0_i[i] = 0.0f;
	        	adr1_r[i] = 0.0f;
	        	adr1_i[i] = 0.0f;
	        }
        }
        // x_array must hold at least n_points values; only that prefix is read.
        for(j=0; j<n_points; j++)
        {
            q_array[j] = (float)x_array[j];
        }
        
        // For odd counts half_size rounds down, e.g. 7 points give half_size 3 and oddFlag 1.
        half_size = n_points/2;
        int oddFlag = n_points%2;
        data_size = n_points;
        // Only FFT_RI_INVERSE selects the inverse transform; every other specktrum value runs the
        // forward one.
        if(specktrum == AcopConst.FFT_RI_INVERSE) reverseFFT = 1;
        else reverseFFT = 0;
        // Starts the recursion with the full size and start index 0. In forward mode every bin
        // ends up divided by data_size, because each merge level halves its values and the direct
        // pieces divide by their own size.
        c_fourier(data_size, 0);
          
        // Modes below FFT_SP, and the real-only and imaginary-only modes, fill just the lower
        // half, so the upper half of both tables is cleared here first.
        if ((specktrum < AcopConst.FFT_SP)||
                (specktrum == AcopConst.FFT_REAL) ||
                (specktrum == AcopConst.FFT_IMAGINARY))
        {
            for(i=half_size; i < n_points; i++)
            {
                f_array[i] =0.0f;
                outf_array[i]= 0.0d;;
            }
        }
        // For an odd count the last slot of f_array is cleared; modes that pack a second value
        // into the upper half may still overwrite it below.
        if(oddFlag != 0)
        {
            f_array[n_points-1] = 0.0f;
            f_array[n_points-1] = 0.0f;
        }
        // Bins 0 to half_size inclusive are taken, e.g. 8 points give bins 0..4.
        for(j=0; j <= half_size; j++)
        {
            if((specktrum == AcopConst.FFT_SPEKTRUM)||
                    (specktrum == AcopConst.FFT_SP))
            {
                // Magnitude of the complex bin, carrying the same 1/data_size scaling as the bins.
                f_array[j] = (float)Math.sqrt(adr0_r[j]*adr0_r[j] + 
                                         adr0_i[j]*adr0_i[j]);
                // FFT_SP packs the phase of bins 1 to half_size-1 into the upper half; bin 0 and,
                // for even counts, bin half_size get no phase slot. With 8 points, the phases of
                // bins 1..3 land at 5..7.
                if((specktrum == AcopConst.FFT_SP)&&(j > 0)&&
                                             (j+half_size < n_points))
                {
                    f_array[j+half_size] = (float)Math.atan2(adr0_i[j], adr0_r[j]);
                }
            }
            else if(specktrum == AcopConst.FFT_PHASE)
                               f_array[j] = (float)Math.atan2(adr0_i[j], adr0_r[j]);
            else if(specktrum == AcopConst.FFT_RI)
            {
                // FFT_RI uses the same packing, with real parts low and imaginary parts high; this
                // is the layout inverse mode reads back from q_array.
                f_array[j] = adr0_r[j];
                if((j > 0) && (j+half_size < n_points))
                                      f_array[j+half_size] = adr0_i[j];
            }
            else if(specktrum == AcopConst.FFT_REAL)
                               f_array[j] =  adr0_r[j];
            else if(specktrum == AcopConst.FFT_IMAGINARY)
                               f_array[j] =  adr0_i[j];
            else
            {
                // The remaining modes, including the inverse, copy both halves of adr0_r
                // unchanged, so the whole real result reaches the output.
                f_array[j] = adr0_r[j];
                if((j > 0) && (j+half_size < n_points))
                                      f_array[j+half_size] = adr0_r[j+half_size];
            }
        }

                      // The half-spectrum modes copy only indices up to half_size and keep the
                      // cleared upper half; all other modes copy every f_array entry.
                      for(j=0; j < n_points; j++)
                      {
                          if((specktrum < AcopConst.FFT_SP)||
                                  (specktrum == AcopConst.FFT_REAL) ||
                                  (specktrum == AcopConst.FFT_IMAGINARY))
                          {
                              if(j <= half_size)
                                                 outf_array[j] = f_array[j];
                          }
                          else outf_array[j] = f_array[j];
                      }
                      // maxPerCut[1] is the threshold fraction and maxPerCut[2] the allowed
                      // deviation, and maxPerCut[0] receives the weighted peak index of
                      // f_array[0..half_size], so the array needs at least three entries.
                      maxPerCut[0] = max_find(half_size,error,maxPerCut[1],maxPerCut[2]);

                      return 0;
                      }
                      
                      /**
                       * looking for maximal and mean values in output data table.
                       * @param   size     last index of the output data table to examine.
                       * @param   error    bit 1 set if the sum above the threshold is below zero_check,
                       *                   bit 2 set if the weighted mean deviates more than cut.
                       * @param  percent   fraction of the maximal value used as threshold.
                       * @param  cut       allowed deviation of the weighted mean from the maximum index.
                       * @return           weighted mean index of the values above the threshold.
                       */
                      private double max_find(int size, int[] error, double percent,
                                      double cut)
                      {
                          // Finds the largest value in f_array[0..size], then averages the indices
                          // of all values above percent times that maximum, weighted by the
                          // values. Example: [0,2,4,0,0] with size 4 and percent 0.25 gives
                          // maximum 4 at index 2 and threshold 1; indices 1 and 2 qualify, so the
                          // result is (2*1+4*2)/6, about 1.67.
                          int i;
                          int i_max;
                          double r_max, r_cut, i_weight;

                          // Clears the flags so bits from an earlier call do not remain.
                          error[0] = 0;
                          // Starts at index 0 and replaces only on a strictly larger value, so
                          // among equal maxima the first index wins.
                          r_max = f_array[0]; i_max = 0;
                          for(i=0; i <= size; i++)
                          {
                              if (f_array[i] > r_max) { r_max = f_array[i]; i_max = i; }
                          }
                          // From here r_max is reused as the sum of the values above the
                          // threshold; a value exactly equal to the threshold is not counted.
                          r_cut = r_max * percent; r_max = 0.0d; i_weight = 0.0d;
                          for(i=0; i <= size; i++)
                          {
                              if(f_array[i] > r_cut)
                              {
                                  r_max += f_array[i];
                                  i_weight += f_array[i]*i;
                              }
                          }
                          // A sum below AcopConst.zero_check returns the peak index itself with
                          // bit 1 set, instead of dividing by that small sum.
                          if (r_max < AcopConst.zero_check) { i_weight = i_max; error[0] |= 1; }
                          else i_weight /= r_max;
                          // Bit 2 marks a weighted mean farther than cut from the peak index; in
                          // the example above, 1.67 against 2 is flagged for a cut of 0.3.
                          if (Math.abs(i_weight - i_max) > cut) error[0] |= 2;

                          return i_weight;
                      }
                      
                      /**
                       * FFT transformation calculation.
                       * @param now_data    input data size.
                       * @param n_call      recursive loop counter.
                       */
                      private void c_fourier(int now_data, int n_call)
                      {
                          // Transforms now_data samples taken from q_array, starting at index
                          // n_call with stride data_size/now_data. Even sizes above two are split
                          // into the even- and odd-indexed halves, transformed recursively and
                          // merged with a butterfly; other sizes get a direct DFT. Example, 6
                          // points: (6,0) runs (3,0) on q[0],q[2],q[4] into adr0[3..5] and (3,1)
                          // on q[1],q[3],q[5] into adr1[3..5], then merges them into adr0[0..2]
                          // and computes bin 3 separately.
                          int i,j,flag,offset,h_now,r_base_adr_flag,r_base_adr_index;
                          float cf, sf,temp_r,temp_i;

                          h_now = now_data/2;
                          // Size 2 goes to the direct branch, which has a dedicated butterfly for
                          // it.
                          if((now_data % 2 == 0)&&(now_data > 2))
                          {
                              c_fourier(h_now, n_call);
                              // The odd half starts one stride further on: with 8 points, (8,0)
                              // calls (4,0) and (4,1), and (4,1) reads q[1],q[5] through (2,1) and
                              // q[3],q[7] through (2,3).
                              c_fourier(h_now, n_call+(data_size/now_data));
                              offset = now_data;
                              r_base_adr_flag = 0; r_base_adr_index = 0;
                              // A sub-transform writes to the band starting at its own size, and
                              // to adr1 when n_call is at least half_size/now_data. That holds
                              // exactly for the odd half of a parent, whose start index is at
                              // least the parent's stride.
                              if(data_size > now_data)
                              {
                                  if(n_call >= (half_size/now_data))
                                                                 r_base_adr_flag = 1;
                                  r_base_adr_index += offset;
                              }
                              // The children's bins sit at h_now..now_data-1 in adr0 (even half)
                              // and adr1 (odd half); the twiddle starts at angle 0.
                              offset = now_data/2; cf = 1.0f; sf = 0.0f;;
                              for(i=0; i<h_now; i++)
                              {
                                  if(i != 0)
                                  {
                                      // Twiddle angle pi*i/h_now, i.e. 2*pi*i/now_data, with the
                                      // sign flipped for the inverse.
                                      sf = (float)Math.PI*i/h_now;
                                      if(reverseFFT != 0) sf = - sf;
                                      cf = (float)Math.cos(sf); sf = (float)Math.sin(sf);}
                                  // temp is the odd child's bin times cos minus i*sin of the
                                  // angle; for angle pi/2, a value (1,0) becomes about (0,-1).
                                  temp_r = adr1_r[i+offset]*cf + adr1_i[i+offset]*sf;
                                  temp_i = - adr1_r[i+offset]*sf + adr1_i[i+offset]*cf;
                                  // Bin i is (even + temp)/2. The inverse doubles it back, so it
                                  // carries no 1/data_size factor.
                                  if(r_base_adr_flag == 0)
                                  {
                                      adr0_r[i+r_base_adr_index] = (adr0_r[i+offset]+temp_r)/2.0f;
                                      adr0_i[i+r_base_adr_index] = (adr0_i[i+offset]+temp_i)/2.0f;
                                      if(reverseFFT != 0)
                                      {
                                          adr0_r[i+r_base_adr_index] *= 2.0f;
                                          adr0_i[i+r_base_adr_index] *= 2.0f;
                                      }
                                  }
                                  else
                                  {
                                      adr1_r[i+r_base_adr_index] = (adr0_r[i+offset]+temp_r)/2.0f;
                                      adr1_i[i+r_base_adr_index] = (adr0_i[i+offset]+temp_i)/2.0f;
                                      if(reverseFFT != 0)
                                      {
                                          adr1_r[i+r_base_adr_index] *= 2.0f;
                                          adr1_i[i+r_base_adr_index] *= 2.0f;
                                      }
                                  }
                                  // Bin i+h_now is (even - temp)/2. At the top level of a forward
                                  // transform it is skipped, because only bins up to half_size are
                                  // used and that bin is computed below. At the top level of the
                                  // inverse only its real part is stored.
                                  if((data_size != now_data)||(reverseFFT != 0))
                                  {
                                      if(r_base_adr_flag == 0)
                                      {
                                          adr0_r[i+r_base_adr_index+h_now] = (adr0_r[i+offset]-temp_r)/2.0f;
                                          if(reverseFFT != 0) adr0_r[i+r_base_adr_index+h_now] *= 2.0f;
                                      }
                                      else
                                      {
                                          adr1_r[i+r_base_adr_index+h_now] = (adr0_r[i+offset]-temp_r)/2.0f;
                                          if(reverseFFT != 0) adr1_r[i+r_base_adr_index+h_now] *= 2.0f;
                                      }
                                      if(data_size != now_data)
                                      {
                                          if(r_base_adr_flag == 0)
                                          {
                                              adr0_i[i+r_base_adr_index+h_now] = (adr0_i[i+offset]-temp_i)/2.0f;
                                              if(reverseFFT != 0) adr0_i[i+r_base_adr_index+h_now] *= 2.0f;
                                          }
                                          else
                                          {
                                              adr1_i[i+r_base_adr_index+h_now] = (adr0_i[i+offset]-temp_i)/2.0f;
                                              if(reverseFFT != 0) adr1_i[i+r_base_adr_index+h_now] *= 2.0f;
                                          }
                                      }
                                  }
                              }
                              // For an even total size, the bin at half_size is the alternating
                              // sum of the samples, with its imaginary part set to 0. E.g. 1,2,3,4
                              // give 1-2+3-4 = -2, which forward mode divides by 4.
                              if(data_size == now_data)
                              {
                                  adr0_r[half_size] = 0.0f;
                                  adr0_i[half_size] = 0.0f;
                                  for(i=0; i < data_size; i++)
                                  {
                                      // In inverse mode, entries past h_now are read through the
                                      // mirror index data_size - i, which points back into the
                                      // real-part half of the packed input.
                                      if((reverseFFT != 0)&&(i > h_now)) j= data_size - i;
                                      else j= i;
                                      if(i % 2 == 0) adr0_r[half_size] += q_array[j];
                                      else  adr0_r[half_size] -= q_array[j];
                                  }
                                  if(reverseFFT == 0) adr0_r[half_size] = adr0_r[half_size]/data_size;
                              }
                          }
                          else
                          {
                              // Same even/odd-half test as the merge branch: n_call below
                              // data_size/(2*now_data) keeps the result in adr0.
                              if(n_call*now_data*2 < data_size) r_base_adr_flag = 0;
                              else r_base_adr_flag = 1;
                              r_base_adr_index = 0;

                              // A sub-transform is stored in its size band, while a direct
                              // transform of the whole input starts at index 0.
                              if(data_size != now_data) r_base_adr_index = now_data;
                              // A size-2 sub-transform is one butterfly of q[n_call] and the
                              // sample half_size further on, because its stride is data_size/2.
                              if((data_size != now_data)&&(now_data == 2))
                              {
                                      // Forward: sum and difference, halved, in the real parts
                                      // only.
                                      if(reverseFFT == 0)
                                      {
                                          if(r_base_adr_flag == 0)
                                          {
                                              adr0_r[r_base_adr_index] = (q_array[n_call] +
                                                               q_array[n_call+half_size])/2.0f;
                                              adr0_r[r_base_adr_index+1] = (q_array[n_call] -
                                                               q_array[n_call+half_size])/2.0f;
                                          }
                                          else
                                          {
                                              adr1_r[r_base_adr_index] = (q_array[n_call]+
                                                               q_array[n_call+half_size])/2.0f;
                                              adr1_r[r_base_adr_index+1] = (q_array[n_call] -
                                                               q_array[n_call + half_size])/2.0f;
                                          }
                                      }
                                      else
                                      {
                                          // Inverse: the partner index n_call+half_size is
                                          // mirrored to data_size minus itself once it passes
                                          // half_size, and flag records the mirror so that the
                                          // imaginary part read half_size further on is negated.
                                          flag = 0;
                                          i = n_call + half_size;
                                          if(i > half_size) { i = data_size - i; flag = 1; }
                                          if(r_base_adr_flag == 0)
                                          {
                                              adr0_r[r_base_adr_index] = q_array[n_call] + q_array[i];
                                              adr0_r[r_base_adr_index+1] = q_array[n_call] - q_array[i];
                                          }
                                          else
                                          {
                                              adr1_r[r_base_adr_index] = q_array[n_call] + q_array[i];
                                              adr1_r[r_base_adr_index+1] = q_array[n_call] - q_array[i];
                                          }
                                          // Adds an imaginary part only when the partner has a
                                          // slot for one in the packed layout; for n_call 0 the
                                          // partner is bin half_size, whose slot would fall past
                                          // the table.
                                          if(i+half_size < data_size)
                                          {
                                              if(flag == 0)
                                              {
                                                  if(r_base_adr_flag == 0)
                                                  {
                                                      adr0_i[r_base_adr_index] = q_array[i+half_size];
                                                      adr0_i[r_base_adr_index+1] = - q_array[i+half_size];
                                                  }
                                                  else
                                                  {
                                                      adr1_i[r_base_adr_index] = q_array[i+half_size];
                                                      adr1_i[r_base_adr_index+1] = - q_array[i+half_size];
                                                  }
                                              }
                                              else
                                              {
                                                  if(r_base_adr_flag == 0)
                                                  {
                                                      adr0_i[r_base_adr_index] = - q_array[i+half_size];
                                                      adr0_i[r_base_adr_index+1] = q_array[i+half_size];
                                                  }
                                                  else
                                                  {
                                                      adr1_i[r_base_adr_index] = - q_array[i+half_size];
                                                      adr1_i[r_base_adr_index+1] = q_array[i+half_size];
                                                  }
                                              }
                                          }
                                          // For n_call above 0, the imaginary part of q[n_call],
                                          // stored half_size further on, is added to both outputs.
                                          if(n_call != 0)
                                          {
                                              if(r_base_adr_flag == 0)
                                              {
                                                  adr0_i[r_base_adr_index] += q_array[n_call+half_size];
                                                  adr0_i[r_base_adr_index+1] += q_array[n_call+half_size];
                                              }
                                              else
                                              {
                                                  adr1_i[r_base_adr_index] += q_array[n_call+half_size];
                                                  adr1_i[r_base_adr_index+1] += q_array[n_call+half_size];
                                              }
                                          }
                                      }
                              }
                              else
                              {
                                      // Number of bins: a forward transform of the whole input
                                      // needs only bins 0..now_data/2 (e.g. 4 of 7), the inverse
                                      // needs all data_size outputs, and a sub-transform needs all
                                      // now_data bins.
                                      if(data_size == now_data)
                                      {
                                          if(reverseFFT != 0) h_now = data_size;
                                          else h_now++;
                                      }
                                      else h_now = now_data;
                                      cf = 1.0f; sf = 0.0f;;
                                      for(i=0; i < h_now; i++)
                                      {
                                          // Each bin is cleared before the sum over j accumulates
                                          // into it.
                                          if(r_base_adr_flag == 0)
                                          {
                                              adr0_r[r_base_adr_index+i] = 0.0f;
                                              adr0_i[r_base_adr_index+i] = 0.0f;
                                          }
                                          else
                                          {
                                              adr1_r[r_base_adr_index+i] = 0.0f;
                                              adr1_i[r_base_adr_index+i] = 0.0f;
                                          }
                                          for(j=0; j < now_data; j++)
                                          {
                                              // For j equal to 0, and for every term of bin 0, the
                                              // factor stays cos 1 and sin 0, so those terms add
                                              // the sample unchanged without trig calls.
                                              if(j == 0) { cf = 1; sf = 0; }
                                              else if(i != 0)
                                              {
                                                  if(j != 0)
                                                  {
                                                      // Angle -2*pi*i*j/now_data, with the sign flipped
                                                      // for the inverse; cos and sin are recomputed for
                                                      // every term.
                                                      sf = (float)(-2.0f*Math.PI*i*j/now_data);
                                                      if(reverseFFT != 0) sf = - sf;
                                                      cf = (float)Math.cos(sf); sf = (float)Math.sin(sf);
                                                  }
                                              }
                                              // Sample j of this sub-transform sits at n_call plus
                                              // j strides; e.g. for 12 points, a size-3 call with
                                              // n_call 1 reads q[1], q[5] and q[9].
                                              offset = n_call +(data_size/now_data)*j;
                                              flag = 0;
                                              // Inverse input indices past half_size are mirrored
                                              // into the stored half, and flag marks that their
                                              // imaginary part must be negated.
                                              if((reverseFFT != 0)&&(offset > half_size))
                                              {
                                                  offset = data_size - offset; flag = 1;
                                              }
                                              if((i == 0)||(j == 0))
                                              {
                                                  if(r_base_adr_flag == 0)
                                                                      adr0_r[r_base_adr_index+i] += q_array[offset];
                                                  else adr1_r[r_base_adr_index+i] += q_array[offset];
                                              }
                                              else
                                              {
                                                  if(r_base_adr_flag == 0)
                                                                      adr0_r[r_base_adr_index+i] += q_array[offset] * cf;
                                                  else adr1_r[r_base_adr_index+i] += q_array[offset] * cf;
                                              }

                                              // Forward imaginary sums are skipped for size 2,
                                              // where every sine is zero; the inverse skips them
                                              // at the top level.
                                              if(((reverseFFT == 0)&&(now_data != 2))||
                                                      ((reverseFFT != 0)&&(data_size != now_data)))
                                              {
                                                  if(r_base_adr_flag == 0)
                                                                      adr0_i[r_base_adr_index+i] += q_array[offset] * sf;
                                                  else adr1_i[r_base_adr_index+i] += q_array[offset] * sf;
                                              }

                                              // Inverse only: bin 0 and, for even counts, bin
                                              // half_size have no stored imaginary part, so they
                                              // add no cross term. Otherwise the real output gains
                                              // -Im*sin, or +Im*sin for a mirrored bin.
                                              if((reverseFFT != 0)&&(offset != 0)&&
                                                      (offset != half_size || data_size%2 != 0))
                                              {
                                                  if(flag == 0)
                                                  {
                                                      if(r_base_adr_flag == 0)
                                                                          adr0_r[r_base_adr_index+i] -= q_array[offset+half_size]* sf;
                                                      else
                                                                          adr1_r[r_base_adr_index+i] -= q_array[offset+half_size]* sf;
                                                  }
                                                  else
                                                  {
                                                      if(r_base_adr_flag == 0)
                                                                          adr0_r[r_base_adr_index+i] += q_array[offset+half_size]* sf;
                                                      else
                                                                          adr1_r[r_base_adr_index+i] += q_array[offset+half_size]* sf;
                                                  }
                                                  // Sub-transforms also need the imaginary output,
                                                  // Im*cos with the same mirror sign.
                                                  if(data_size != now_data)
                                                  {
                                                      if(flag == 0)
                                                      {
                                                          if(r_base_adr_flag == 0)
                                                                              adr0_i[r_base_adr_index+i]+=q_array[offset+half_size]* cf;
                                                          else
                                                                              adr1_i[r_base_adr_index+i]+=q_array[offset+half_size]* cf;
                                                      }
                                                      else
                                                      {
                                                          if(r_base_adr_flag == 0)
                                                                              adr0_i[r_base_adr_index+i]-=q_array[offset+half_size]*cf;
                                                          else
                                                                              adr1_i[r_base_adr_index+i]-=q_array[offset+half_size]*cf;
                                                      }
                                                  }
                                              }
                                          }
                                          // Forward sums are divided by now_data here; the size-2
                                          // imaginary part is left alone because it was never
                                          // accumulated.
                                          if(reverseFFT == 0)
                                          {
                                              if(r_base_adr_flag == 0)
                                                                  adr0_r[r_base_adr_index+i] = adr0_r[r_base_adr_index+i]/now_data;
                                              else adr1_r[r_base_adr_index+i] = adr1_r[r_base_adr_index+i]/now_data;
                                              if(now_data != 2)
                                              {
                                                  if(r_base_adr_flag == 0)
                                                                      adr0_i[r_base_adr_index+i] = adr0_i[r_base_adr_index+i]/now_data;
                                                  else adr1_i[r_base_adr_index+i] = adr1_i[r_base_adr_index+i]/now_data;
                                              }
                                          }
                                      }
                              }
                          }
                      }
              }

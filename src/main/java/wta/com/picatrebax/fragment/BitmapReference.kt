package wta.com.picatrebax.fragment

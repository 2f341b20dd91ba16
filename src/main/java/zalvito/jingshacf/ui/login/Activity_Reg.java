package zalvito.jingshacf.ui.login;

import android.support.v7.app.AppCompatActivity;

//注册界面
public class Activity_Reg extends AppCompatActivity {
}
